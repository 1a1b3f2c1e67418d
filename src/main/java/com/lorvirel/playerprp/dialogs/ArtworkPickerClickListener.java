/*
 * Turns a tapped artwork picker row into a call on ArtworkPickerListener, using the per-row type
 * list built by ArtworkPickerDialog.
 */
package com.lorvirel.playerprp.dialogs;

import android.content.DialogInterface;

import java.io.File;
import java.util.ArrayList;

final class ArtworkPickerClickListener implements DialogInterface.OnClickListener {
	final ArtworkPickerDialog pickerDialog;
	/**
	 * Row types in dialog order, in which file rows come first.
	 */
	final ArrayList typeList;
	final ArtworkPickerListener callback;
	final ArrayList pickList;

	ArtworkPickerClickListener(ArtworkPickerDialog d, ArrayList t, ArtworkPickerListener c, ArrayList p) {
		pickerDialog = d;
		typeList = t;
		callback = c;
		pickList = p;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// These values must match the constants in ArtworkPickerDialog.
		final int ART_ALBUM = 0;
		final int ART_ARTIST = 1;
		final int ART_INTERNET = 2;
		final int ART_SDCARD = 3;
		final int ART_CLEAR = 4;
		final int ART_RESET = 5;
		int type = (Integer)typeList.get(which);
		if (type == ART_ALBUM || type == ART_ARTIST) {
			// pickList holds only the file rows, and they come before all other rows, so the
			// tapped index is also the file's index.
			callback.onArtworkSet((File)pickList.get(which));
		} else if (type == ART_CLEAR) {
			callback.onArtworkSet(null);
		} else if (type == ART_SDCARD) {
			callback.onPickFromSdcard();
		} else if (type == ART_INTERNET) {
			callback.onPickFromInternet();
		} else if (type == ART_RESET) {
			callback.onResetArtwork();
		}
	}
}
