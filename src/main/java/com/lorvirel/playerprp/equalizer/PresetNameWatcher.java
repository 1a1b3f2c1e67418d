/*
 * Rechecks the preset name on every edit and updates the dialog's positive button. A name is
 * refused when the engine rejects it, or in rename mode when it equals the current name. A name
 * already in the existing list turns the button into an overwrite action.
 */
package com.lorvirel.playerprp.equalizer;

import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import com.lorvirel.playerprp.R;

import java.util.Collection;

final class PresetNameWatcher
implements TextWatcher {
    final AlertDialog alertDialog;
    final PresetDialog presetDialog;
    final EqualizerActivity activity;
    final Collection existingNames;
    final int mode;
    final String originalName;
    final EditText nameField;

    PresetNameWatcher(PresetDialog presetDialog, EditText editText, AlertDialog alertDialog, int mode, String originalName, EqualizerActivity equalizerActivity, Collection collection) {
        this.presetDialog = presetDialog;
        this.nameField = editText;
        this.alertDialog = alertDialog;
        this.mode = mode;
        this.originalName = originalName;
        this.activity = equalizerActivity;
        this.existingNames = collection;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Reads the field itself, trimmed, rather than the changed text passed in.
        String name = this.nameField.getText().toString().trim();
        // -1 is the positive button id in DialogInterface.
        Button button = this.alertDialog.getButton(-1);
        if (this.mode == 2 && name.equals(this.originalName) || !this.activity.engine.isValidPresetName(name)) {
            button.setEnabled(false);
            return;
        }
        button.setEnabled(true);
        // Example: renaming "Rock" to "Rock" disables the button. Typing an existing name such as
        // "Pop" shows the overwrite label. A new name restores the rename or save label.
        if (!this.existingNames.contains(name)) {
            int textId = this.mode == 2 ? R.string.rename_preset_rename : R.string.save_preset_save;
            button.setText(textId);
            return;
        }
        button.setText(R.string.preset_overwrite);
    }
}
