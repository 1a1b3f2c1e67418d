/*
 * Builds an alert telling the user that no artwork was found, with the wording chosen by the
 * artwork source code and by whether an album, artist or composer was meant. newInstance packs the
 * values into the fragment arguments so they survive recreation. The only button finishes the
 * hosting activity through FinishOnClickListener.
 */
package com.lorvirel.playerprp.artwork;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;

import com.lorvirel.playerprp.R;

public final class ArtworkNoneDialogFragment extends AppCompatDialogFragment {

	/**
	 * Callers pass albumId -1 when the dialog is not about an album; the artist, composer and
	 * folder strings may be null when unused.
	 */
	public static ArtworkNoneDialogFragment newInstance(int source, long albumId, String albumName, String artistName,
																											String composerName, String albumFolder) {
		ArtworkNoneDialogFragment frag = new ArtworkNoneDialogFragment();
		Bundle args = new Bundle();
		args.putInt("source", source);
		args.putLong("albumid", albumId);
		args.putString("album", albumName);
		args.putString("artist", artistName);
		args.putString("composer", composerName);
		args.putString("albumfolder", albumFolder);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		Activity activity = getActivity();
		Resources resources = activity.getResources();
		Bundle arguments = getArguments();
		int source = arguments.getInt("source");
		// A missing albumid also reads as -1, which selects the artist or composer branch.
		long albumId = arguments.getLong("albumid", -1);
		String albumName = arguments.getString("album");
		String artistName = arguments.getString("artist");
		String composerName = arguments.getString("composer");
		String albumFolder = arguments.getString("albumfolder");

		String message = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// 25421: album folder, 15421: embedded, 35421: cached artwork source
		if (source == 25421) {
			message = String.format(resources.getString(R.string.album_folder_artwork_none_msg), albumFolder);
		} else {
			// Without an album, the artist name wins over the composer name. For example, source
			// 35421 with artist "X" picks the artist cached message even when a composer is also
			// set.
			if (albumId == -1L) {
				if (artistName != null) {
					if (source == 15421) {
						message = String.format(resources.getString(R.string.artist_embedded_artwork_none_msg), artistName);
					} else if (source == 35421) {
						// If the source matches neither code, or neither name is set, message
						// stays null.
						message = String.format(resources.getString(R.string.artist_cached_artwork_none_msg), artistName);
					}
				} else if (composerName != null) {
					if (source == 15421) {
						message = String.format(resources.getString(R.string.composer_embedded_artwork_none_msg), composerName);
					} else if (source == 35421) {
						message = String.format(resources.getString(R.string.composer_cached_artwork_none_msg), composerName);
					}
				}
			} else {
				// Any album id other than -1 uses the album embedded message whatever the source,
				// unless the source is the album folder code.
				message = String.format(resources.getString(R.string.album_embedded_artwork_none_msg), albumName);
			}
		}
		builder.setMessage(message)
				.setTitle(resources.getString(R.string.artwork_none_title))
				.setPositiveButton(resources.getString(R.string.technical_error_ack), new FinishOnClickListener(this, activity));

		return builder.create();
	}
}
