/*
 * Turns a tap on a list dialog row into a track selection: the row index picks the matching
 * entries from three parallel lists, which are cast to Integer, String and Long and passed to the
 * callback.
 */
package com.lorvirel.playerprp.dialogs;

import android.content.DialogInterface;

import java.util.ArrayList;

final class ChoiceClickListener implements DialogInterface.OnClickListener {
    final AddToPlaylistDialog owner;
    final TrackSelectionCallback callback;
    final ArrayList intIds;
    final ArrayList names;
    final ArrayList longIds;

    ChoiceClickListener(AddToPlaylistDialog add, TrackSelectionCallback callback, ArrayList idInts, ArrayList names, ArrayList idLongs) {
        this.owner = add;
        this.callback = callback;
        this.intIds = idInts;
        this.names = names;
        this.longIds = idLongs;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The dialog is closed before the callback runs, so the callback never sees it open.
        dialog.dismiss();
        this.callback.onTrackSelected((Integer) this.intIds.get(which), (String) this.names.get(which), (Long) this.longIds.get(which));
    }
}
