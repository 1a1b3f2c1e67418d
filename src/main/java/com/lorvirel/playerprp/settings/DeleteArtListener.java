package com.lorvirel.playerprp.settings;

/**
 * Simple interface to allow the delete art dialog to communicate to its listener
 * <p>
 * The listener is the dialog's target fragment
 */
public interface DeleteArtListener
{
	/**
	 * Indicate the delete art mode selected by the user
	 * @param deleteMode the selected delete art mode
	 */
	void onDeleteArtSelected(int deleteMode);
}
