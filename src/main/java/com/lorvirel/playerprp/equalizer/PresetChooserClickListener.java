/*
 * Acts on a pick from PresetChooserDialog, whose list is this same names array, so the click
 * position indexes it directly. Mode 3 stores the name and opens the actions dialog; other modes
 * make it the current preset and refresh the label and the band sliders.
 */
package com.lorvirel.playerprp.equalizer;

import android.content.DialogInterface;

import com.lorvirel.playerprp.skin.SkinHelper;

final class PresetChooserClickListener implements DialogInterface.OnClickListener {
    final PresetChooserDialog dialog;
    final int mode;
    final EqualizerActivity activity;
    final String[] names;

    PresetChooserClickListener(PresetChooserDialog dialog, int mode, EqualizerActivity activity, String[] names) {
        this.dialog = dialog;
        this.mode = mode;
        this.activity = activity;
        this.names = names;
    }

    @Override
    public void onClick(DialogInterface dialog1, int which) {
        dialog.dismiss();
        // Only mode 3 from the edit menu opens the actions dialog. Every other mode loads the
        // chosen preset.
        if (mode != 3) {
            activity.engine.setCurrentPreset(names[which]);
            activity.presetNameView.setText(activity.engine.getCurrentPresetName());
            activity.refreshBands();
        } else { // Rename or delete dialog
            // selectedPreset must be set before the show call, since PresetActionsDialog reads it
            // for its title and its listener reads it for the delete.
            activity.selectedPreset = names[which];
            SkinHelper skinHelper = activity.layoutResolver;
            PresetActionsDialog.newInstance().show(activity.getSupportFragmentManager(),
                    "DeleteRenamePresetFragment");
        }
    }
}
