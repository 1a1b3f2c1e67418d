/*
 * Turns the equalizer engine on or off to match the activity's enable toggle when clicked.
 */
package com.lorvirel.playerprp.equalizer;

import android.view.View;

final class EnableToggleListener implements View.OnClickListener {

    final EqualizerActivity activity;

    EnableToggleListener(EqualizerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // The toggle's checked state decides the outcome, not the clicked view passed in.
        if (activity.enableToggle.isChecked()) {
            activity.engine.setEnabled(true);
        } else {
            activity.engine.setEnabled(false);
        }
    }

}
