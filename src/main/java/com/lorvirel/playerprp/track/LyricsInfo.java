package com.lorvirel.playerprp.track;

import java.io.Serializable;

/**
 * Plain holder. Every field may be null, and the setters accept any value unchecked.
 */
public final class LyricsInfo
		implements Serializable
{
	/**
	 * Shared instance with all fields null. Its setters are public, so changing it changes it for
	 * every user of EMPTY.
	 */
	public static final LyricsInfo EMPTY = new LyricsInfo();
	private String album;
	private String artist;
	private String lyrics;
	private String title;


	/**
	 * Returns the album name.
	 * 
	 * @return the album name
	 */
	public final String getAlbum()
	{
		return this.album;
	}


	/**
	 * Sets the album name.
	 * 
	 * @param album the album to set
	 */
	public final void setAlbum(String album)
	{
		this.album = album;
	}

	/**
	 * Returns the artist name.
	 * 
	 * @return the artist name
	 */
	public final String getArtist()
	{
		return this.artist;
	}


	/**
	 * Sets the artist name.
	 * 
	 * @param artist the artist to set
	 */
	public final void setArtist(String artist)
	{
		this.artist = artist;
	}


	/**
	 * Returns the song title.
	 * 
	 * @return the song title
	 */
	public final String getTitle()
	{
		return this.title;
	}


	/**
	 * Sets the song title.
	 * 
	 * @param title the title to set
	 */
	public final void setTitle(String title)
	{
		this.title = title;
	}


	/**
	 * Returns the lyrics.
	 * 
	 * @return the lyrics
	 */
	public final String getLyrics()
	{
		return this.lyrics;
	}


	/**
	 * Sets the lyrics.
	 * 
	 * @param lyrics the lyrics to set
	 */
	public final void setLyrics(String lyrics)
	{
		this.lyrics = lyrics;
	}
}
