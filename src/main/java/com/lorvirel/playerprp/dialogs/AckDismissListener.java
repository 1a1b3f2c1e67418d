/*
 * Positive-button handler for the update dialog: a click dismisses the dialog interface it arrived
 * on, and does nothing else.
 */
package com.lorvirel.playerprp.dialogs;

import android.content.DialogInterface;

final class AckDismissListener implements DialogInterface.OnClickListener {
    final PlayerProUpdateDialog dialog;

    AckDismissListener(final PlayerProUpdateDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface,
            final int which) {
        dialogInterface.dismiss();
    }
}
