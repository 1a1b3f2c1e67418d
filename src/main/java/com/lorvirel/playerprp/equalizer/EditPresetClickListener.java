/*
 * Opens the preset chooser dialog in mode 3 on the activity's fragment manager when clicked.
 */
package com.lorvirel.playerprp.equalizer;

import android.view.View;

import com.lorvirel.playerprp.skin.SkinHelper;

final class EditPresetClickListener implements View.OnClickListener {

    final EqualizerActivity activity;

    EditPresetClickListener(EqualizerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        SkinHelper skinHelper = this.activity.layoutResolver;
        // Mode 3 is the edit mode; the change button opens the same dialog class with 0.
        PresetChooserDialog editFrag = PresetChooserDialog.newInstance(3);
        // The tag tells this dialog apart from the change variant of the same class.
        editFrag.show(this.activity.getSupportFragmentManager(), "EditChangePresetFragment_Edit");
    }

}
