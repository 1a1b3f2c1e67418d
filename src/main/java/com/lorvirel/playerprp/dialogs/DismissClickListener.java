/*
 * Closes the rename dialog when its negative button is pressed, leaving the playlist and its name
 * unchanged.
 */
package com.lorvirel.playerprp.dialogs;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    final CreatePlaylistDialog owner;

    DismissClickListener(CreatePlaylistDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
