package com.lorvirel.playerprp.settings;

/**
 * Simple interface to allow the export music stats dialog to communicate to its listener
 * <p>
 * The listener is the dialog's target fragment
 */
public interface ExportMusicStatsListener
{
	/**
	 * Indicate the export type for music stats selected by the user
	 * @param exportType the selected export type
	 */
	void onExportFormatSelected(int exportType);
}
