package com.lorvirel.playerprp.equalizer;

import android.view.View;

/**
 * The reset button: returns every band to the centre level.
 */
final class ActivityActionClickListener implements View.OnClickListener {

    final EqualizerActivity activity;

    ActivityActionClickListener(EqualizerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        EqualizerActivity.resetBands(activity);
    }
}
