/*
 * Handles the cancel button of the sleep timer dialog by dismissing it, leaving the stored
 * settings and the service untouched.
 */
package com.lorvirel.playerprp.dialogs;

import android.content.DialogInterface;

final class SleepTimerCancelListener implements DialogInterface.OnClickListener {
    SleepTimerCancelListener(SleepTimerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
    }

    private final SleepTimerDialog dialog;
}
