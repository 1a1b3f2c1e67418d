package com.lorvirel.playerprp.playlist;

/**
 * One track of an M3U playlist file: its #EXTINF title and length, and its path with the file name
 * alone, by which a moved file is found again.
 */
final class PlaylistEntry {
	final String title;
	final String path;
	final String fileName;
	final long duration;

	PlaylistEntry(String title, String path, String fileName, long duration) {
		this.title = title;
		this.path = path;
		this.fileName = fileName;
		this.duration = duration;
	}
}
