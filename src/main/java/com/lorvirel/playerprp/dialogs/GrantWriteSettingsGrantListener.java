/*
 * Handles the grant button of the write-settings prompt: it dismisses the prompt and then calls
 * onPermissionGranted on the callback chosen when the dialog was built.
 */
package com.lorvirel.playerprp.dialogs;

import android.content.DialogInterface;

final class GrantWriteSettingsGrantListener implements DialogInterface.OnClickListener {
    GrantWriteSettingsGrantListener(GrantWriteSettingsDialog dialog,
                                    GrantPermissionCallback cb) {
        this.dialog = dialog;
        this.cb = cb;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        // Dismissal comes first, so the callback runs after the prompt has started closing.
        dialog.dismiss();
        cb.onPermissionGranted();
    }

    private final GrantWriteSettingsDialog dialog;
    private final GrantPermissionCallback cb;
}
