/*
 * Same pattern as IntSettingTextBinder, for the number of videos: a non-null result is stored in
 * settings first, then written to the view if the view is still reachable and still tagged for
 * this item.
 */
package com.lorvirel.playerprp;

import android.widget.TextView;

import com.lorvirel.playerprp.settings.PlayerProSettings;

import java.lang.ref.WeakReference;

final class ThirdIntSettingTextBinder implements ResultCallback {
    private final PlayerProSettings settings;
    private final WeakReference viewRef;
    private final Object tag;

    ThirdIntSettingTextBinder(PlayerProSettings settings, TextView view, Object tag) {
        this.settings = settings;
        this.viewRef = new WeakReference(view);
        this.tag = tag;
    }

    @Override
    public final void onResult(Object value) {
        // A null result changes neither the setting nor the view.
        Integer intVal = (Integer) value;
        if (intVal != null) {
            intVal = intVal.intValue();
            settings.setNumVideos(intVal);
            TextView view = (TextView) viewRef.get();
            if (view != null && view.getTag() == tag) {
                view.setText(String.valueOf(intVal));
            }
        }
    }
}
