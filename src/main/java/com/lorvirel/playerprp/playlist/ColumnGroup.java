package com.lorvirel.playerprp.playlist;

/**
 * Where a smart playlist's column lives: the media store's audio table, the play statistics, or
 * the genres.
 */
final class ColumnGroup {
	static final int MEDIA = 1;
	static final int STATS = 2;
	static final int GENRE = 3;

	private ColumnGroup() {
	}
}
