/*
 * Closes the preset dialog fragment when the negative button is tapped, leaving the presets
 * untouched.
 */
package com.lorvirel.playerprp.equalizer;

import android.content.DialogInterface;

final class PresetCancelListener
implements DialogInterface.OnClickListener {
    final PresetDialog dialog;

    PresetCancelListener(PresetDialog presetDialog) {
        this.dialog = presetDialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.dialog.dismiss();
    }
}
