package com.lorvirel.playerprp.track;

import android.os.AsyncTask;
import android.util.Log;

import com.lorvirel.playerprp.ResultCallback;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.TagOptionSingleton;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * Reads lyrics off the UI thread and hands the result, possibly null, to the listener on the UI
 * thread.
 */
public final class LyricsFetchTask
		extends AsyncTask
{
	/**
	 * Runs once when the class is first loaded, before any task of this class can read a tag.
	 */
	static
	{
		TagOptionSingleton.getInstance().setAndroid(true);
	}
	
	private String album;
	private String artist;
	private ResultCallback listener;
	private String path;
	private String title;
	
	
	/**
	 * The constructor for LyricsFetchTask.
	 * 
	 * @param artist the artist name
	 * @param album the album name
	 * @param title the track title
	 * @param path the path of the audio file
	 * @param listener the listener that wishes to be notified
	 */
	public LyricsFetchTask(String artist, String album, String title, String path,
			ResultCallback listener)
	{
		this.artist = artist;
		this.album = album;
		this.title = title;
		this.path = path;
		this.listener = listener;
	}
	
	
	/**
	 * Reads the lyrics from the file's tag or from a .lyr file next to it.
	 * 
	 * @return the lyrics, or null if none were found
	 */
	private LyricsInfo fetchLyrics()
	{
		try
		{
			// Tag lyrics win over the .lyr file. The file is read only when the tag read fails,
			// there is no tag, or its lyrics are empty. OutOfMemoryError is caught too, so the
			// fallback still runs.
			AudioFile f = AudioFileIO.read(new File(this.path));
			if ((f != null) && (f.getTag() != null))
			{
				String lyrText = f.getTag().getFirst(FieldKey.LYRICS);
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
			Log.e("LyricsGetTask", "artist=" + this.artist + ",album=" + this.album
					+ ",title=" + this.title + ",path=" + this.path, e);
		}
		
		int extensionPos = this.path.lastIndexOf('.');
		// Same extension rule as LyricsLoader: "/music/song.mp3" gives "/music/song.lyr", and a
		// dot before the last slash means no fallback.
		if (extensionPos > this.path.lastIndexOf('/'))
		{
			File lyrFile = new File(this.path.substring(0, extensionPos) + ".lyr");
			if (lyrFile.exists())
			{
				BufferedReader br = null;
				try
				{
					br = new BufferedReader(new FileReader(lyrFile));
					StringBuilder sb = new StringBuilder();
					String line = null;
					
					// Lines are joined with line breaks, and an empty file gives "" lyrics.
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
	
	
	/**
	 * Runs on the worker thread and reads the lyrics.
	 */
	@Override
	protected final Object doInBackground(Object[] params)
	{
		// params are ignored; all inputs come from the constructor.
		return this.fetchLyrics();
	}
	
	
	/**
	 * Runs on the UI thread after the fetch is complete and passes the result
	 * to the listener.
	 */
	@Override
	protected final void onPostExecute(Object result)
	{
		// listener must be non-null. It receives null when no lyrics were found.
		this.listener.onResult((LyricsInfo)result);
		super.onPostExecute(result);
	}
}
