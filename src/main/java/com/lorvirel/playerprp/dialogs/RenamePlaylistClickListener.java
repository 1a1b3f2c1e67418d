/*
 * Applies a rename when the dialog's positive button is pressed. A nonnegative id is a media-store
 * playlist: its name column is updated and its backup file is renamed. A negative id goes through
 * PlaylistStore instead. In both cases cached artwork moves to the new name, the listener is told,
 * and a short toast confirms the change.
 */
package com.lorvirel.playerprp.dialogs;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Toast;

import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.artwork.ArtworkCache;
import com.lorvirel.playerprp.playlist.PlaylistStore;

import java.io.File;

final class RenamePlaylistClickListener implements DialogInterface.OnClickListener {
    final CreatePlaylistDialog owner;
    final EditText nameInput;
    final long playlistId;
    final Activity activity;
    final String originalName;
    final PlaylistStore playlistManager;
    final PlaylistRenamedListener renameCallback;

    RenamePlaylistClickListener(CreatePlaylistDialog dialog, EditText input, long origId, Activity activity, String origName, PlaylistStore plMan, PlaylistRenamedListener renameCb) {
        this.owner = dialog;
        this.nameInput = input;
        this.playlistId = origId;
        this.activity = activity;
        this.originalName = origName;
        this.playlistManager = plMan;
        this.renameCallback = renameCb;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String name = this.nameInput.getText().toString();
        // An empty field skips every change and only closes the dialog.
        if (name.length() > 0) {
            if (this.playlistId >= 0) {
                ContentResolver res = this.activity.getContentResolver();
                ContentValues values = new ContentValues(1);
                values.put("name", name);
                // The update matches the single row whose _id equals the playlist id, which is
                // passed as a selection argument.
                res.update(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values, "_id=?",
                        new String[]{String.valueOf(this.playlistId)});

                // Rename the playlist's backup file as well
                File playlistDir = new File(Environment.getExternalStorageDirectory(), "/PlayerPro/Playlists");
                // Example: renaming "Road" to "Drive" moves Road.m3u.ppo to Drive.m3u.ppo in that
                // folder.
                new File(playlistDir, this.originalName + ".m3u.ppo").renameTo(new File(playlistDir, name + ".m3u.ppo"));
            } else {
                this.playlistManager.renamePlaylist(this.originalName, name);
            }
            ArtworkCache.renameTrackBitmap(this.originalName, name, this.playlistId);
            // Called with the original id and both names, after the store, the file and the
            // artwork have been changed.
            this.renameCallback.onPlaylistRenamed(this.playlistId, this.originalName, name);

            Toast.makeText(this.activity, R.string.playlist_renamed_message, Toast.LENGTH_SHORT).show();
        }
        dialog.dismiss();
    }
}
