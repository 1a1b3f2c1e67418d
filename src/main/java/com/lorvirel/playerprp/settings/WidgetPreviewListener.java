package com.lorvirel.playerprp.settings;

import com.lorvirel.playerprp.ResultCallback;

final class WidgetPreviewListener implements ResultCallback {
    final WidgetPreviewPreference preference;

    WidgetPreviewListener(WidgetPreviewPreference preference2) {
        this.preference = preference2;
    }

    @Override
    public final void onResult(Object object) {
        this.preference.refresh();
    }
}
