/*
 * Updates the create dialog's positive button on each edit. A blank name disables it. Any other
 * name enables it, with the overwrite label when the name belongs to an existing playlist other
 * than the prefilled default.
 */
package com.lorvirel.playerprp.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.R;

final class PlaylistNameWatcher2 implements TextWatcher {
	final CreatePlaylistDialog2 playlistDialog;
	final EditText nameField;
	final AlertDialog dialog;
	final Activity activity;
	/**
	 * The generated default name; typing it exactly keeps the create label.
	 */
	final String originalName;

	PlaylistNameWatcher2(CreatePlaylistDialog2 d1, EditText e, AlertDialog d2,
			Activity a, String name) {
		playlistDialog = d1;
		nameField = e;
		dialog = d2;
		activity = a;
		originalName = name;
	}

	@Override
	public final void afterTextChanged(Editable s) {
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
		String enteredName = nameField.getText().toString();
		Button b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		// Names made only of whitespace count as blank here.
		if (enteredName.trim().length() == 0) {
			b.setEnabled(false);
		} else {
			b.setEnabled(true);
			// Queries the playlist store on every text change.
			boolean nameExists = MusicUtils.getPlaylistIdByName(activity, enteredName) >= 0;
			// The equals check is case-sensitive, so typing the default in a different case can
			// show the overwrite label.
			if (nameExists && !originalName.equals(enteredName))
				b.setText(R.string.create_playlist_overwrite_text);
			else
				b.setText(R.string.create_playlist_create_text);
		}
	}
}
