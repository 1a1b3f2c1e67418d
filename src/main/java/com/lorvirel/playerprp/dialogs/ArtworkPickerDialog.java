/*
 * Builds the artwork picker list from whichever song, album or artist ids the arguments carry.
 * Existing album or artist images are offered as copy sources, followed by the internet and
 * storage pickers and the optional clear and reset rows. Three parallel lists collect each row's
 * type, its title and, for copy rows, the image file. The click listener looks up the type and the
 * file by the tapped index. The host activity must implement ArtworkPickerListener.
 */
package com.lorvirel.playerprp.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Audio.Media;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;

import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.artwork.AlbumArtHelper;
import com.lorvirel.playerprp.artwork.ArtworkHelper;
import com.lorvirel.playerprp.artwork.model.ImageSize;

import java.io.File;
import java.util.ArrayList;

public final class ArtworkPickerDialog extends AppCompatDialogFragment {

	public ArtworkPickerDialog() {
	}

	/**
	 * Each factory sets only its own id; the other ids read back as -1 and their lookups are
	 * skipped.
	 */
	public static ArtworkPickerDialog newArtistInstance(long artistId,
			String artist, boolean hasArtwork, boolean isTagEditor) {
		ArtworkPickerDialog f = new ArtworkPickerDialog();

		Bundle args = new Bundle();
		args.putLong("artistid", artistId);
		args.putString("artist", artist);
		args.putBoolean("hasart", hasArtwork);
		// The reset row is shown when this flag is set.
		args.putBoolean("reset", isTagEditor);
		f.setArguments(args);

		return f;
	}

	public static ArtworkPickerDialog newSongInstance(long songId,
			boolean hasArtwork, boolean isTagEditor) {
		ArtworkPickerDialog f = new ArtworkPickerDialog();

		Bundle args = new Bundle();
		args.putLong("songid", songId);
		args.putBoolean("hasart", hasArtwork);
		args.putBoolean("reset", isTagEditor);
		f.setArguments(args);

		return f;
	}

	public static ArtworkPickerDialog newAlbumInstance(long albumId,
			boolean hasArtwork, boolean isTagEditor) {
		ArtworkPickerDialog f = new ArtworkPickerDialog();

		Bundle args = new Bundle();
		args.putLong("albumid", albumId);
		args.putBoolean("hasart", hasArtwork);
		args.putBoolean("reset", isTagEditor);
		f.setArguments(args);

		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Activity activity = getActivity();
		activity.getResources();
		Bundle bundle = getArguments();
		// Copy rows are added before any other row, so pickList indices line up with the first
		// entries of typeList and titleList.
		ArrayList<Integer> typeList = new ArrayList<Integer>();
		ArrayList<String> titleList = new ArrayList<String>();
		ArrayList<File> pickList = new ArrayList<File>();
		// These codes must match the ones in ArtworkPickerClickListener.
		final int ART_ALBUM = 0;
		final int ART_ARTIST = 1;
		final int ART_INTERNET = 2;
		final int ART_SDCARD = 3;
		final int ART_CLEAR = 4;
		final int ART_RESET = 5;

		long songId = bundle.getLong("songid", -1);
		if (songId != -1) {
			Uri uri = Media.EXTERNAL_CONTENT_URI;
			String[] projection = { Media.DATA, Media.ALBUM_ID, Media.ALBUM,
					Media.ARTIST_ID, Media.ARTIST };
			// Fetches the song's file path, album and artist so that existing images can be looked
			// up for both.
			Cursor c = MusicUtils.query(activity, uri, projection, Media._ID
					+ "=" + String.valueOf(songId), null, null);
			if (c != null) {
				// Only the first matching row is read; an empty result adds no copy rows.
				if (c.moveToFirst()) {
					String path = c.getString(0);
					// The album image lookup needs the file path, but the artist lookup below runs
					// even when the path is null.
					if (path != null) {
						long albumId = c.getLong(1);
						File file = AlbumArtHelper.findAlbumArtFile(activity,
								path, null, c.getString(2), albumId);
						if (file != null) {
							typeList.add(ART_ALBUM);
							titleList.add(activity
									.getString(R.string.copy_art_album));
							pickList.add(file);
						}
					}
					File file = ArtworkHelper.findArtworkFile(c.getLong(3),
							c.getString(4), ImageSize.LARGE);
					if (file != null) {
						typeList.add(ART_ARTIST);
						titleList.add(activity.getString(R.string.copy_art_artist));
						pickList.add(file);
					}
				}
				c.close();
			}
		}

		// For an album, the first track found supplies the path and album name for the image
		// lookup.
		long albumId = bundle.getLong("albumid", -1);
		if (albumId != -1) {
			Uri uri = Media.EXTERNAL_CONTENT_URI;
			String[] projection = { Media.DATA, Media.ALBUM };
			String whereclause = Media.ALBUM_ID + '=' + String.valueOf(albumId);
			Cursor c = MusicUtils.query(activity, uri, projection, whereclause, null, null);
			if (c != null) {
				if (c.moveToFirst()) {
					String path = c.getString(0);
					if (path != null) {
						File file = AlbumArtHelper.findAlbumArtFile(activity, path, null, c.getString(1), albumId);
						if (file != null) {
							typeList.add(ART_ALBUM);
							titleList.add(activity.getString(R.string.copy_art_album));
							pickList.add(file);
						}
					}
				}
				c.close();
			}
		}

		long artistId = bundle.getLong("artistid", -1);
		String artist = bundle.getString("artist");
		// Artist art needs both the id and the name.
		if (artistId != -1 && artist != null) {
			File file = ArtworkHelper.findArtworkFile(artistId, artist, ImageSize.LARGE);
			if (file != null) {
				typeList.add(ART_ARTIST);
				titleList.add(activity.getString(R.string.copy_art_artist));
				pickList.add(file);
			}
		}

		// The internet and storage rows are always added, so the menu has at least two rows.
		typeList.add(ART_INTERNET);
		titleList.add(activity.getString(R.string.pick_art_src_internet));
		typeList.add(ART_SDCARD);
		titleList.add(activity.getString(R.string.pick_art_src_sdcard));
		// Clear is offered only when artwork already exists.
		if (bundle.getBoolean("hasart")) {
			typeList.add(ART_CLEAR);
			titleList.add(activity.getString(R.string.clear_artwork));
		}
		if (bundle.getBoolean("reset")) {
			typeList.add(ART_RESET);
			titleList.add(activity.getString(R.string.reset_artwork));
		}

		final String[] titles = new String[titleList.size()];
		titleList.toArray(titles);

		AlertDialog.Builder b = new AlertDialog.Builder(activity);
		// Unlike the other menus, this one never consults the target fragment.
		final ArtworkPickerListener callback = (ArtworkPickerListener)activity;
		b.setTitle(R.string.manage_artwork)
		 .setItems(titles, new ArtworkPickerClickListener(this, typeList, callback, pickList));
		return b.create();
	}
}
