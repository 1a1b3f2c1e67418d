/*
 * Handles the negative button of PlaylistClearedDialog. For a cleared playlist it exports the
 * named playlists along with their ids; otherwise it deletes each named playlist in turn. In both
 * cases it then closes the dialog.
 */
package com.lorvirel.playerprp.dialogs;

import android.app.Activity;
import android.content.DialogInterface;

import com.lorvirel.playerprp.playlist.M3uPlaylist;

final class PlaylistDeleteClickListener implements DialogInterface.OnClickListener {
    final PlaylistClearedDialog owner;
    final boolean contentList;
    final Activity activity;
    final String[] names;
    final long[] ids;

    PlaylistDeleteClickListener(PlaylistClearedDialog dialog, boolean clear, Activity activity, String[] names, long[] ids) {
        this.owner = dialog;
        this.contentList = clear;
        this.activity = activity;
        this.names = names;
        this.ids = ids;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (this.contentList) {
            M3uPlaylist.exportPlaylists(this.activity, this.names, this.ids, true, null);
        } else {
            // Only names are used here, since in this case newInstanceForNames stored no ids and
            // the ids array is null.
            for (String name : this.names) {
                M3uPlaylist.deletePlaylist(name);
            }
        }
        dialog.dismiss();
    }
}
