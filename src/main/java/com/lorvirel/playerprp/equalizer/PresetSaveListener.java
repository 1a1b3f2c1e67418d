/*
 * Applies the typed name when the dialog's positive button is tapped. Mode 2 renames
 * activity.selectedPreset; any other mode saves the current settings under that name.
 */
package com.lorvirel.playerprp.equalizer;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.lorvirel.playerprp.R;

final class PresetSaveListener
implements DialogInterface.OnClickListener {
    final PresetDialog presetDialog;
    final EqualizerActivity activity;
    final int mode;
    final EditText nameField;

    PresetSaveListener(PresetDialog presetDialog, EditText editText, int mode, EqualizerActivity equalizerActivity) {
        this.presetDialog = presetDialog;
        this.nameField = editText;
        this.mode = mode;
        this.activity = equalizerActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        String name = this.nameField.getText().toString().trim();
        // An empty trimmed name skips the engine call but still closes the dialog.
        if (name.length() > 0) {
            if (this.mode == 2) {
                this.activity.engine.renamePreset(this.activity.selectedPreset, name);
                // A Toast duration of 0 is the short length.
                Toast.makeText(this.activity, (int)R.string.preset_renamed_msg, (int)0).show();
            } else {
                this.activity.engine.savePreset(name);
                Toast.makeText(this.activity, (int)R.string.preset_saved_msg, (int)0).show();
            }
        }
        this.presetDialog.dismiss();
        // The label is refreshed from the engine in every case, including after an empty name.
        this.activity.presetNameView.setText((CharSequence)this.activity.engine.getCurrentPresetName());
    }
}
