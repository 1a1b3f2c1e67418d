/*
 * Click handler for a band's toggle view: if the view is selected, it puts that band's slider back
 * at the centre, clears the selection, writes the matching level to the engine, refreshes the
 * preset name and vibrates briefly.
 */
package com.lorvirel.playerprp.equalizer;

import android.view.View;

final class BandClickListener implements View.OnClickListener {

    final EqualizerActivity activity;

    BandClickListener(EqualizerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (!v.isSelected()) {
            return;
        }
        // The view's tag holds the band index as a Short.
        short band = (Short) v.getTag();
        // Reset selected slider to centre position
        if (activity.bandSliders[band] != null) {
            activity.bandSliders[band].setProgress(activity.centerLevel);
        }
        v.setSelected(false);
        // The slider's progress counts up from minLevel, so the centre position maps to minLevel +
        // centerLevel; with minLevel -1500 and centerLevel 1500 that writes 0.
        activity.engine.setBandLevel(band, (short) (activity.minLevel + activity.centerLevel));
        activity.presetNameView.setText(activity.engine.getCurrentPresetName());
        activity.vibrator.vibrate(20);
    }

}
