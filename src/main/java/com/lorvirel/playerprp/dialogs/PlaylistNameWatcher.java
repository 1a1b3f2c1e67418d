/*
 * Keeps the rename dialog's positive button in step with the typed name. It disables the button
 * for an empty or taken name, and otherwise switches its label between the create and overwrite
 * texts.
 */
package com.lorvirel.playerprp.dialogs;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.playlist.PlaylistStore;
import com.lorvirel.playerprp.playlist.SmartPlaylist;

final class PlaylistNameWatcher implements TextWatcher {
    final CreatePlaylistDialog owner;
    final EditText nameInput;
    final AlertDialog dialog;
    final PlaylistStore playlistManager;
    final long playlistId;
    final String originalName;

    PlaylistNameWatcher(CreatePlaylistDialog dialog, EditText nameInput, AlertDialog renameDlg, PlaylistStore playlistManager, long origId, String origName) {
        this.owner = dialog;
        this.nameInput = nameInput;
        this.dialog = renameDlg;
        this.playlistManager = playlistManager;
        this.playlistId = origId;
        this.originalName = origName;
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // The check uses the trimmed text, so a name made only of spaces counts as empty and
        // disables the button.
        String name = this.nameInput.getText().toString().trim();
        Button positiveButton = this.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        boolean valid = true;
        // Only negative ids are checked against the store, and a stored entry whose id is -20 is
        // still accepted. Example: with id -1, typing a name held by a store playlist with id 5
        // disables the button.
        if (name.length() != 0 && this.playlistId < 0) {
            SmartPlaylist curPlaylist = this.playlistManager.getPlaylist(name);
            if (curPlaylist != null && curPlaylist.getPlaylistId() != -20) {
                valid = false;
            }
        }
        if (name.length() == 0 || !valid) {
            positiveButton.setEnabled(false);
        } else {
            positiveButton.setEnabled(true);
            // A nonnegative id, a name the store lacks, or the unchanged name shows the create
            // label. A negative id with a different stored name shows the overwrite label.
            if (this.playlistId >= 0 || !this.playlistManager.hasPlaylist(name) || this.originalName.equals(name)) {
                positiveButton.setText(R.string.create_playlist_create_text);
            } else {
                positiveButton.setText(R.string.create_playlist_overwrite_text);
            }
        }
    }
}
