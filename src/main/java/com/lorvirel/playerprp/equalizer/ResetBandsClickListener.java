/*
 * On click, sets both the engine's preamp level and the preamp slider to 500, then refreshes the
 * shown preset name and vibrates for 20 ms.
 */
package com.lorvirel.playerprp.equalizer;

import android.view.View;

final class ResetBandsClickListener implements View.OnClickListener {

    final EqualizerActivity activity;

    ResetBandsClickListener(EqualizerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Reset the preamp
        activity.engine.setPreampLevel((short) 500);
        // The slider gets the same value as the engine, so the display matches what was set.
        activity.preampSlider.setProgress(500);

        activity.presetNameView.setText(activity.engine.getCurrentPresetName());
        activity.vibrator.vibrate(20);
    }

}
