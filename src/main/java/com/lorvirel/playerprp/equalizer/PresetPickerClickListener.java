/*
 * Applies a pick from PresetPickerDialog by passing the list position as a short to
 * effectSession.supportsStrength. On true, the effect label shows the session's name; on false, a
 * short warning toast appears. The dialog is dismissed in both cases.
 */
package com.lorvirel.playerprp.equalizer;

import android.content.DialogInterface;
import android.widget.Toast;

import com.lorvirel.playerprp.R;

final class PresetPickerClickListener implements DialogInterface.OnClickListener {
    final PresetPickerDialog dialog;
    final EqualizerActivity activity;

    PresetPickerClickListener(PresetPickerDialog dialog, EqualizerActivity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog1, int which) {
        if (this.activity.effectSession.supportsStrength((short)which)) {
            this.activity.effectNameView.setText(this.activity.effectSession.getName());
        } else {
            Toast.makeText(this.activity, R.string.enveffect_warning, Toast.LENGTH_SHORT).show();
        }
        this.dialog.dismiss();
    }
}
