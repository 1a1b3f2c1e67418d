/*
 * Closes the trigger-refresh notice when its OK button is tapped, by cancelling the
 * DialogInterface passed to onClick.
 */
package com.lorvirel.playerprp.settings;

import android.content.DialogInterface;

final class TriggerRefreshCancelListener implements DialogInterface.OnClickListener {
    final TriggerRefreshDialog dialog;

    TriggerRefreshCancelListener(TriggerRefreshDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
