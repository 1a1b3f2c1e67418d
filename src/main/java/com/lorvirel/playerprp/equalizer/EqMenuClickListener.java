/*
 * Handles a pick in the equalizer menu. The dialog is dismissed first, then the item index selects
 * the action, so the indexes must follow the item order built in EqMenuDialog.
 */
package com.lorvirel.playerprp.equalizer;

import android.content.DialogInterface;

import com.lorvirel.playerprp.skin.SkinHelper;

final class EqMenuClickListener implements DialogInterface.OnClickListener {
    final EqMenuDialog dialog;
    final EqualizerActivity activity;

    EqMenuClickListener(EqMenuDialog dialog, EqualizerActivity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog1, int which) {
        dialog1.dismiss();
        switch (which) {
            case 0:
                // Index 0 resets the bands through the activity's static helper.
                EqualizerActivity.resetBands(this.activity);
                break;
            case 1: { // Edit a preset
                SkinHelper skinHelper = activity.layoutResolver;
                // Mode 3 makes PresetChooserDialog list the saved preset names and route the pick
                // to the rename/delete actions dialog.
                PresetChooserDialog.newInstance(3).show(activity.getSupportFragmentManager(),
                        "EditChangePresetFragment_Edit");
                break;
            }
            case 2: { // Save as dialog
                SkinHelper skinHelper = activity.layoutResolver;
                PresetDialog.newInstance(4).show(activity.getSupportFragmentManager(),
                        "SaveRenamePresetFragment_Save");
                break;
            }
            default:
                break;
        }
    }
}
