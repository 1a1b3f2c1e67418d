/*
 * Receives the artwork picker's choices; onArtworkSet gets null for the clear row.
 */
package com.lorvirel.playerprp.dialogs;

import java.io.File;

public interface ArtworkPickerListener {
	public void onArtworkSet(File f);
	public void onPickFromSdcard();
	public void onPickFromInternet();
	public void onResetArtwork();
}
