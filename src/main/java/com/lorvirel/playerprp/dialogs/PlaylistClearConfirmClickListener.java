/*
 * Handles the confirm button of PlaylistClearedDialog. It saves the checkbox state as the
 * auto-restore preference. It then either updates the playlist files at once or runs a background
 * task over the named playlists, and finally closes the dialog. When a change listener was
 * supplied, it is told about the outcome in both branches: directly after the update, or through
 * ClearTaskCallback when the task ends.
 */
package com.lorvirel.playerprp.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.widget.CheckBox;

import com.lorvirel.playerprp.TaskCallback;
import com.lorvirel.playerprp.playlist.M3uPlaylist;
import com.lorvirel.playerprp.playlist.PlaylistAutoRestoreService;
import com.lorvirel.playerprp.playlist.PlaylistOperationTask;
import com.lorvirel.playerprp.settings.PlayerProSettings;

final class PlaylistClearConfirmClickListener implements DialogInterface.OnClickListener {
    final PlaylistClearedDialog owner;
    final PlayerProSettings prefs;
    final CheckBox alwaysCheckBox;
    final Activity activity;
    final boolean contentList;
    final String[] names;
    final PlaylistChangeListener changeListener;

    PlaylistClearConfirmClickListener(PlaylistClearedDialog dialog, PlayerProSettings prefs, CheckBox alwayCB, Activity activity, boolean clear, String[] names, PlaylistChangeListener listener) {
        this.owner = dialog;
        this.prefs = prefs;
        this.alwaysCheckBox = alwayCB;
        this.activity = activity;
        this.contentList = clear;
        this.names = names;
        this.changeListener = listener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.prefs.setAutoRestorePlaylist(this.alwaysCheckBox.isChecked());
        // The restore service is scheduled only on Android N (API 24) or later, and only when the
        // box is ticked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && this.alwaysCheckBox.isChecked()) {
            PlaylistAutoRestoreService.schedule(this.activity);
        }
        if (this.contentList) {
            M3uPlaylist.updatePlaylists(this.activity, this.names, true, null);
            if (this.changeListener != null) {
                this.changeListener.onPlaylistChanged();
            }
        } else {
            TaskCallback clearCallback = null;
            // Without a listener no callback is built, so the task finishes with nobody to notify.
            if (this.changeListener != null) clearCallback = new ClearTaskCallback(this);
            PlaylistOperationTask deleteTask = new PlaylistOperationTask(this.activity, this.names, clearCallback, true);
            deleteTask.execute();
        }
        dialog.dismiss();
    }
}
