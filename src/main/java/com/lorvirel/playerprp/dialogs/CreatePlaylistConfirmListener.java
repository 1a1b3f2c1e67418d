/*
 * Handles the create button. An empty name only closes the dialog. Otherwise it reuses a playlist
 * with the same name or inserts a new one, broadcasts the playlist id and name locally, and tells
 * the listener which of the two happened.
 */
package com.lorvirel.playerprp.dialogs;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;

import com.lorvirel.playerprp.MusicUtils;

final class CreatePlaylistConfirmListener implements DialogInterface.OnClickListener {
	final CreatePlaylistDialog2 playlistDialog;
	final EditText nameField;
	final Activity activity;
	final PlaylistCreateListener listener;

	CreatePlaylistConfirmListener(CreatePlaylistDialog2 dialog, EditText field,
			Activity a, PlaylistCreateListener callback) {
		playlistDialog = dialog;
		nameField = field;
		activity = a;
		listener = callback;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String name = nameField.getText().toString();
		// An empty name skips all the work, though the dialog is still dismissed at the end.
		if (name.length() > 0) {
			ContentResolver resolver = activity.getContentResolver();
			long rowId = MusicUtils.getPlaylistIdByName(activity, name);
			Uri playlistUri;
			boolean isExisting = rowId >= 0;
			if (isExisting) {
				// Playlist name is a duplicate, reuse the existing playlist
				playlistUri = ContentUris.withAppendedId(
						MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, rowId);
				// Runs with the name and id of the reused playlist before that id is broadcast and
				// reported.
				MusicUtils.removeFromPlaylist(activity, name, rowId);
			} else {
				ContentValues values = new ContentValues(1);
				values.put(MediaStore.Audio.Playlists.NAME, name);
				playlistUri = resolver.insert(
						MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
						values);
			}
			// insert can return null, and then nothing is broadcast or reported.
			if (playlistUri != null) {
				// The id is the last path segment of the content URI; for example, a URI ending in
				// /42 gives 42.
				long playlistId = Long.parseLong(playlistUri.getLastPathSegment());
				Intent intent = new Intent();
				intent.setAction("com.lorvirel.playerprp.plistcreate");
				intent.putExtra("playlist", playlistId);
				intent.putExtra("playlistname", name);
				LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
				// The broadcast goes out in both cases, before the listener is called.
				if (!isExisting) {
					listener.onNewPlaylistCreated(playlistId);
				} else {
					listener.onExistingPlaylistChosen(name, playlistId);
				}
			}
		}
		playlistDialog.dismiss();
	}
}
