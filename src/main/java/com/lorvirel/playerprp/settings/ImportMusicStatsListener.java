package com.lorvirel.playerprp.settings;

/**
 * Simple interface to allow the import music stats dialog to communicate to its listener
 * <p>
 * The listener is the dialog's target fragment
 */
public interface ImportMusicStatsListener
{
	/**
	 * Indicate the import type for music stats selected by the user
	 * @param importType the selected import type
	 */
	void onImportMethodSelected(int importType);
}
