/*
 * Negative-button handler of the write permission dialog. It only cancels the DialogInterface
 * passed to onClick and requests nothing.
 */
package com.lorvirel.playerprp.settings;

import android.content.DialogInterface;

final class WritePermissionCancelListener implements DialogInterface.OnClickListener {
    final WritePermissionDialog dialog;

    WritePermissionCancelListener(WritePermissionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
