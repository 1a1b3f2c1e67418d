/*
 * Loads lyrics for one audio file, first from the LYRICS field of its tag and then, if that gives
 * nothing or fails, from a .lyr file with the same base name. Either source fills a new LyricsInfo
 * with the given album, artist and title, and null means neither source yielded lyrics. It matches
 * LyricsFetchTask.fetchLyrics but is static and runs on the caller's thread.
 */
package com.lorvirel.playerprp.track;

import android.util.Log;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public final class LyricsLoader
{
	public static LyricsInfo loadLyrics(String path, String album, String artist, String title)
	{
		try
		{
			AudioFile f = AudioFileIO.read(new File(path));
			if ((f != null) && (f.getTag() != null))
			{
				String lyrText = f.getTag().getFirst(FieldKey.LYRICS);
				// An empty tag value counts as no lyrics, so the .lyr fallback is tried.
				if ((lyrText != null) && (!"".equals(lyrText)))
				{
					LyricsInfo info = new LyricsInfo();
					info.setAlbum(album);
					info.setArtist(artist);
					info.setTitle(title);
					info.setLyrics(lyrText);
					return info;
				}
			}
		}
		catch (Exception | OutOfMemoryError e)
		{
			// log and fall back to the .lyr file next to the audio file
			Log.e("LyricsGetTask",
					"artist=" + artist + ",album=" + album + ",title=" + title + ",path=" + path, e);
		}
		
		int extensionPos = path.lastIndexOf('.');
		// Example: /music/a.b/song has its last dot before the last slash, so no extension is
		// found and the lookup is skipped, while /music/song.mp3 maps to /music/song.lyr.
		if (extensionPos > path.lastIndexOf('/'))
		{
			File lyrFile = new File(path.substring(0, extensionPos) + ".lyr");
			if (lyrFile.exists())
			{
				BufferedReader br = null;
				try
				{
					br = new BufferedReader(new FileReader(lyrFile));
					StringBuilder sb = new StringBuilder();
					String line = null;
					
					// readLine drops line breaks, so they are put back between the lines. An empty
					// file gives "" lyrics, not null.
					while ((line = br.readLine()) != null)
					{
						if (sb.length() > 0)
						{
							sb.append('\n');
						}
						sb.append(line);
					}
					
					LyricsInfo info = new LyricsInfo();
					info.setAlbum(album);
					info.setArtist(artist);
					info.setTitle(title);
					info.setLyrics(sb.toString());
					return info;
				}
				catch (Exception e)
				{
					Log.e("ArtworkHelper.LyricsGetTask", "Failed to read lyrics from file: ", e);
				}
				finally
				{
					try
					{
						if (br != null)
						{
							br.close();
						}
					}
					catch (Exception ignore)
					{
					}
				}
			}
		}
		
		return null;
	}
}
