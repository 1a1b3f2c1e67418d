/*
 * The positive button of the service-start error dialog in LockScreenHandler, which closes the
 * lock screen through the handler's activity.
 */
package com.lorvirel.playerprp.lockscreen;

import android.content.DialogInterface;

final class RetryDialogClickListener implements DialogInterface.OnClickListener {

    final LockScreenHandler handler;

    RetryDialogClickListener(LockScreenHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        handler.activity.dismissAndFinish();
    }

}
