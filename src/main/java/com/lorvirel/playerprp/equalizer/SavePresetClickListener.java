/*
 * Opens the preset dialog in mode 4 on the activity's fragment manager when clicked.
 */
package com.lorvirel.playerprp.equalizer;

import android.view.View;

import com.lorvirel.playerprp.skin.SkinHelper;

final class SavePresetClickListener implements View.OnClickListener {

    final EqualizerActivity activity;

    SavePresetClickListener(EqualizerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        SkinHelper skinHelper = this.activity.layoutResolver;
        // Mode 4 selects the dialog's save behaviour, matching the "_Save" tag below.
        PresetDialog editFrag = PresetDialog.newInstance(4);
        // The tag tells this dialog apart from other uses of the same dialog class.
        editFrag.show(this.activity.getSupportFragmentManager(), "SaveRenamePresetFragment_Save");
    }

}
