/*
 * Handles the cancel button of the write error dialog by finishing the host activity, abandoning
 * the edit without requesting folder access.
 */
package com.lorvirel.playerprp.tageditor;

import android.app.Activity;
import android.content.DialogInterface;

final class WriteErrorCancelListener implements DialogInterface.OnClickListener {
    final WriteErrorDialogFragment dialog;
    final Activity activity;

    WriteErrorCancelListener(WriteErrorDialogFragment dialog, Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.activity.finish();
    }
}
