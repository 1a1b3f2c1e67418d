/*
 * Closes the song details dialog when its single button is pressed; nothing else happens.
 */
package com.lorvirel.playerprp.dialogs;

import android.content.DialogInterface;

final class SongDetailsOkListener implements DialogInterface.OnClickListener {
    SongDetailsOkListener(SongDetailsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
    }

    private final SongDetailsDialog dialog;
}
