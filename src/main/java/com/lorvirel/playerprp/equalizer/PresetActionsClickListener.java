/*
 * Carries out the rename or delete choice for the preset named in activity.selectedPreset, which
 * PresetChooserClickListener sets before the actions dialog appears.
 */
package com.lorvirel.playerprp.equalizer;

import android.content.DialogInterface;
import android.widget.Toast;

import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.skin.SkinHelper;

final class PresetActionsClickListener implements DialogInterface.OnClickListener {
    final PresetActionsDialog dialog;
    final EqualizerActivity activity;

    PresetActionsClickListener(PresetActionsDialog dialog, EqualizerActivity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog1, int which) {
        dialog.dismiss();
        if (which == 0) { // Rename
            SkinHelper skinHelper = activity.layoutResolver;
            // Index 0 opens PresetDialog with argument 2; every other index deletes.
            PresetDialog.newInstance(2).show(activity.getSupportFragmentManager(), "SaveRenamePresetFragment");
        } else { // Delete
            // The label and the bands are refreshed after the deletion, so they show the engine's
            // state after the removal.
            activity.engine.deletePreset(activity.selectedPreset);
            activity.presetNameView.setText(activity.engine.getCurrentPresetName());
            Toast.makeText(activity, R.string.preset_deleted_msg, Toast.LENGTH_SHORT).show();
            activity.refreshBands();
        }
    }
}
