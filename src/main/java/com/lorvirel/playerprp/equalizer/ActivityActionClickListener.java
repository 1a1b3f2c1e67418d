package com.lorvirel.playerprp.equalizer;

import android.view.View;

/**
 * Forwards clicks to the activity's action button handler.
 */
final class ActivityActionClickListener implements View.OnClickListener {

    final EqualizerActivity activity;

    ActivityActionClickListener(EqualizerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.onActionButtonClicked();
    }
}
