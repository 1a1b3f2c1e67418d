/*
 * Closes the rename dialog when it is cancelled, such as by the back key, without changing
 * anything.
 */
package com.lorvirel.playerprp.dialogs;

import android.content.DialogInterface;

final class DismissCancelListener implements DialogInterface.OnCancelListener {
    final CreatePlaylistDialog owner;

    DismissCancelListener(CreatePlaylistDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }
}
