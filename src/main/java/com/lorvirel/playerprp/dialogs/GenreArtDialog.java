/*
 * Builds the genre art menu with three source rows always present. Edit and clear rows are added
 * when an illustration exists, and edit appears only on SDK 7 or later. Taps go through
 * GenreArtClickListener to the target fragment's GenreArtListener, and the row order must match
 * that listener's index switch.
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

public final class GenreArtDialog extends AppCompatDialogFragment {

	public GenreArtDialog() {
	}

	public static GenreArtDialog newInstance(boolean hasIllustration) {
		GenreArtDialog f = new GenreArtDialog();

		Bundle args = new Bundle();
		args.putBoolean("hasillustration", hasIllustration);
		f.setArguments(args);

		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Activity activity = getActivity();
		Resources r = activity.getResources();
		AlertDialog.Builder b = new AlertDialog.Builder(activity);

		// A missing flag counts as having an illustration.
		boolean hasIllustration = getArguments().getBoolean("hasillustration", true);
		String getTitle = r.getString(R.string.get_genre_art);
		String dlTitle = r.getString(R.string.pick_art_src_internet);
		String picTitle = r.getString(R.string.pick_art_src_sdcard);
		// Also passed to the click listener so it knows whether index 3 is edit or clear.
		boolean android_2_1 = Build.VERSION.SDK_INT >= 7;
		String[] items;
		if (hasIllustration) {
			String editTitle = r.getString(R.string.edit_genre_art);
			String clearTitle = r.getString(R.string.clear_genre_art);
			if (android_2_1) {
				items = new String[] { getTitle, dlTitle, picTitle,
						editTitle, clearTitle };
			} else {
				items = new String[] { getTitle, dlTitle, picTitle,
						clearTitle };
			}
		} else {
			items = new String[] { getTitle, dlTitle, picTitle };
		}

		// Only the target fragment is used here, with no fallback to the activity.
		GenreArtListener callback = (GenreArtListener)getTargetFragment();

		b.setTitle(R.string.manage_genre_art)
				.setItems(items,
						new GenreArtClickListener(this, callback, android_2_1));
		return b.create();
	}
}
