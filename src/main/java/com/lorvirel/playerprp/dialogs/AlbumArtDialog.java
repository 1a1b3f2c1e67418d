/*
 * Builds the album art menu as a list dialog whose rows depend on whether an album is present and
 * on the platform level. Taps go through AlbumArtClickListener to an AlbumArtListener. The row
 * order built here must match the index switch in that click listener.
 */
package com.lorvirel.playerprp.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;

import com.lorvirel.playerprp.R;

public final class AlbumArtDialog extends AppCompatDialogFragment {

	public AlbumArtDialog() {
	}

	/**
	 * Keeps the flag in the arguments so it is still there when the fragment is recreated.
	 */
	public static AlbumArtDialog newInstance(boolean hasAlbum) {
		AlbumArtDialog f = new AlbumArtDialog();

		Bundle args = new Bundle();
		args.putBoolean("hasalbum", hasAlbum);
		f.setArguments(args);

		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Activity activity = getActivity();
		Resources r = activity.getResources();
		AlertDialog.Builder b = new AlertDialog.Builder(activity);

		// A missing flag counts as having an album.
		boolean hasAlbum = getArguments().getBoolean("hasalbum", true);
		String getTitle = r.getString(R.string.get_album_art);
		String dlTitle = r.getString(R.string.pick_art_src_internet);
		String picTitle = r.getString(R.string.pick_art_src_sdcard);
		String browseTitle = r.getString(R.string.pick_art_src_folder);
		String tagTitle = r.getString(R.string.pick_art_src_tags);
		// SDK 7 or later adds the edit row, and the same flag tells the click listener whether
		// index 5 is edit or clear.
		boolean android_2_1 = Build.VERSION.SDK_INT >= 7;
		String[] items;
		if (hasAlbum) {
			String editTitle = r.getString(R.string.edit_album_art);
			String clearTitle = r.getString(R.string.clear_album_art);
			if (android_2_1) {
				items = new String[] { getTitle, dlTitle, picTitle,
						browseTitle, tagTitle, editTitle, clearTitle };
			} else {
				items = new String[] { getTitle, dlTitle, picTitle,
						browseTitle, tagTitle, clearTitle };
			}
		} else {
			items = new String[] { getTitle, dlTitle, picTitle, browseTitle,
					tagTitle };
		}

		// The target fragment receives the actions when one is set; otherwise the host activity
		// does, and it must then implement AlbumArtListener.
		AlbumArtListener callback = (AlbumArtListener)getTargetFragment();
		if (null == callback)
			callback = (AlbumArtListener)activity;

		b.setTitle(R.string.manage_album_art)
				.setItems(items,
						new AlbumArtClickListener(this, callback, android_2_1));
		return b.create();
	}
}
