/*
 * Receives the action code chosen in the genre art menu.
 */
package com.lorvirel.playerprp.dialogs;

public interface GenreArtListener {
	public void onGenreArtAction(int action);
}
