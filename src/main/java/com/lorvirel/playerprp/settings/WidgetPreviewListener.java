/*
 * Callback that refreshes its widget preview preference each time a result arrives, ignoring the
 * result object itself.
 */
package com.lorvirel.playerprp.settings;

import com.lorvirel.playerprp.ResultCallback;

final class WidgetPreviewListener implements ResultCallback {
    final WidgetPreviewPreference preference;

    WidgetPreviewListener(WidgetPreviewPreference preference) {
        this.preference = preference;
    }

    @Override
    public final void onResult(Object object) {
        this.preference.refresh();
    }
}
