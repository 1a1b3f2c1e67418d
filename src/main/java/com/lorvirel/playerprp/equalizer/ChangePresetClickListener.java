/*
 * Opens the preset chooser dialog in mode 0 on the activity's fragment manager when clicked.
 */
package com.lorvirel.playerprp.equalizer;

import android.view.View;

import com.lorvirel.playerprp.skin.SkinHelper;

final class ChangePresetClickListener implements View.OnClickListener {

    final EqualizerActivity activity;

    ChangePresetClickListener(EqualizerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        SkinHelper skinHelper = this.activity.layoutResolver;
        // The argument picks the chooser's mode; the edit button opens the same dialog class with
        // 3.
        PresetChooserDialog editFrag = PresetChooserDialog.newInstance(0);
        // The tag tells this dialog apart from the edit variant of the same class.
        editFrag.show(this.activity.getSupportFragmentManager(), "EditChangePresetFragment_Change");
    }

}
