/*
 * Handles the negative button of the write-settings prompt by only dismissing the dialog; no
 * callback reaches the host on this path.
 */
package com.lorvirel.playerprp.dialogs;

import android.content.DialogInterface;

final class GrantWriteSettingsCancelListener implements DialogInterface.OnClickListener {
    GrantWriteSettingsCancelListener(GrantWriteSettingsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
    }

    private final GrantWriteSettingsDialog dialog;
}
