/*
 * Shows a new-playlist dialog prefilled with a generated default name that no playlist uses,
 * compared case-insensitively. The name field feeds PlaylistNameWatcher2, which enables and
 * relabels the create button as the text changes. It also feeds CreatePlaylistConfirmListener,
 * which creates or reuses the playlist on confirm. Results go to the target fragment, or to the
 * host activity when none is set.
 */
package com.lorvirel.playerprp.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvirel.playerprp.R;

public final class CreatePlaylistDialog2 extends AppCompatDialogFragment {

	public CreatePlaylistDialog2() {
	}

	public static CreatePlaylistDialog2 newInstance() {
		CreatePlaylistDialog2 f = new CreatePlaylistDialog2();

		Bundle args = new Bundle();
		f.setArguments(args);

		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Activity activity = getActivity();
		Resources r = activity.getResources();
		LayoutInflater li = activity.getLayoutInflater();
		View apiView = li.inflate(R.layout.create_playlist, null);

		EditText playlistField = (EditText) apiView.findViewById(R.id.playlist);
		TextView promptView = (TextView) apiView.findViewById(R.id.prompt);

		PlaylistCreateListener callback = (PlaylistCreateListener)getTargetFragment();
		if (null == callback)
			callback = (PlaylistCreateListener)activity;

		// The template takes one number; the default name uses the first number, counting from 1,
		// whose formatted name no playlist has.
		String template = getString(R.string.new_playlist_name_template);
		String defaultValue = null;
		String[] cols = new String[] {
			MediaStore.Audio.Playlists.NAME
		};
		// Leaves out playlists with an empty name; the rows come sorted by name.
		String whereclause = MediaStore.Audio.Playlists.NAME + " != ''";
		Cursor cur = getActivity().getContentResolver().query(
			MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
			cols, whereclause, null, 
			MediaStore.Audio.Playlists.NAME);
		if (cur == null) {
			// unlikely, but...
			defaultValue = String.format(template, 1);
		}
		else {
			int num = 1;
			defaultValue = String.format(template, num++);
			// Need to loop until we've made 1 full pass through without finding a match.
			boolean done = false;
			// Each match bumps the number and forces another full pass, because the new candidate
			// may match a row already passed. For example, if rows for 1 and 2 exist in that
			// order, one pass moves the candidate from 1 to 2 and then to 3, and a second pass
			// confirms that 3 is free.
			while (!done) {
				done = true;
				cur.moveToFirst();
				while (! cur.isAfterLast()) {
					String name = cur.getString(0);
					if (name.compareToIgnoreCase(defaultValue) == 0) {
						// brute force - generate a new name & try again
						defaultValue = String.format(template, num++);
						done = false;
					}
					cur.moveToNext();
				}
			}
			cur.close();		
		}

		AlertDialog.Builder b = new AlertDialog.Builder(activity);
		b.setTitle(r.getString(R.string.newplaylist))
				.setPositiveButton(
						r.getString(R.string.create_playlist_create_text),
						new CreatePlaylistConfirmListener(this, playlistField,
								activity, callback))
				.setNegativeButton(r.getString(R.string.cancel),
						new CreatePlaylistNegativeListener(this))
				.setOnCancelListener(new CreatePlaylistCancelListener(this));
		// The dialog is created before the watcher so the watcher can reach its positive button.
		AlertDialog dialog = b.create();

		promptView.setText(String.format(getString(R.string.create_playlist_create_text_prompt), defaultValue));
		playlistField.setText(defaultValue);
		// Puts the cursor at the end of the prefilled name.
		playlistField.setSelection(defaultValue.length());
		playlistField.addTextChangedListener(new PlaylistNameWatcher2(this,
				playlistField, dialog, activity, defaultValue));

		dialog.setView(apiView);
		return dialog;
	}
}
