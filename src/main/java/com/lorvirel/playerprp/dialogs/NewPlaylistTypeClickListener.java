/*
 * Turns a tapped row of the new-playlist dialog into a type code for NewPlaylistListener: position
 * 0 gives 80, and position 1 gives 81.
 */
package com.lorvirel.playerprp.dialogs;

import android.content.DialogInterface;

final class NewPlaylistTypeClickListener implements
        DialogInterface.OnClickListener {
    final NewPlaylistDialog dialog;
    final NewPlaylistListener listener;

    NewPlaylistTypeClickListener(final NewPlaylistDialog dialog,
            final NewPlaylistListener listener) {
        this.dialog = dialog;
        this.listener = listener;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface,
            final int whichButton) {
        // The dialog closes before the callback runs. Any other position closes it without calling
        // the listener.
        dialogInterface.dismiss();
        switch (whichButton) {
            case 0:
                listener.onPlaylistTypeSelected(80);
                break;

            case 1:
                listener.onPlaylistTypeSelected(81);
                break;

            default:
                break;
        }
    }
}
