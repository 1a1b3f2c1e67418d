/*
 * Result callback that stores an integer result as the number of searches and writes it into a
 * text view when that view still shows the same item.
 */
package com.lorvirel.playerprp;

import android.widget.TextView;

import com.lorvirel.playerprp.settings.PlayerProSettings;

import java.lang.ref.WeakReference;

final class IntSettingTextBinder implements ResultCallback {
    private final PlayerProSettings settings;
    private final WeakReference viewRef;
    private final Object tag;

    IntSettingTextBinder(PlayerProSettings settings, TextView view, Object tag) {
        this.settings = settings;
        // The view is held weakly so a pending result does not keep it alive.
        this.viewRef = new WeakReference(view);
        this.tag = tag;
    }

    @Override
    public final void onResult(Object value) {
        Integer intVal = (Integer) value;
        if (intVal != null) {
            // The setting is saved even when the view is gone or has been reused.
            settings.setNumSearches(intVal);
            TextView view = (TextView) viewRef.get();
            // Only update the view if it has not been recycled for another item
            if (view != null && view.getTag() == tag) {
                view.setText(String.valueOf(intVal));
            }
        }
    }
}
