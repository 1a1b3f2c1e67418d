/*
 * Walks every distinct album among music files, optionally limited to one folder, and queues each
 * album whose artwork is not cached yet for fetching by ArtworkService. The query runs on the
 * AsyncTask's background thread through doInBackground, and the loop stops early once the task is
 * cancelled.
 */
package com.lorvirel.playerprp.artwork;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import com.lorvirel.playerprp.MusicUtils;

public final class AlbumArtPreloadTask extends AsyncTask {
	private final String pathFilter;
	private final int artSize;
	private final Context context;
	
	public AlbumArtPreloadTask(Context context, String pathFilter, int artSize) {
		super();
		this.context = context;
		this.pathFilter = pathFilter;
		this.artSize = artSize;
	}
	
	private Void preloadAlbumArt()
	{
		try
		{
			String selection;
			String[] filters;
			// With no folder filter every music file counts; otherwise the LIKE pattern is the
			// escaped folder plus "/%", so a filter of /music/rock matches files anywhere below
			// that folder, and the ESCAPE clause names backslash as the escape character.
			if (pathFilter == null) {
				filters = null;
				selection = "is_music=1";
			}
			else {
				filters = new String[]{MusicUtils.escapeLike(pathFilter) + "/%"};
				selection = "_data LIKE ? ESCAPE '\\' AND is_music=1";
			}
			
			Cursor cursor = MusicUtils.query(context,
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					new String[] {"distinct album_id"}, selection, filters, null);
			if (cursor != null)
			{
				if (cursor.moveToFirst())
				{
					do {
						final long albumId = cursor.getLong(0);
						AlbumArtResult result = ArtworkCache.getAlbumHolder(context, Long.valueOf(albumId), artSize, artSize);
						// Only albums with no cached bitmap that are marked for a fetch reach the
						// service.
						if (result.bitmap == null && result.needsFetch) {
							ArtworkService.queueAlbum(albumId);
						}
					} while (cursor.moveToNext() && !isCancelled());
				}
			}
			if (cursor != null)
				cursor.close();
		}
		catch (Exception e) {
			Log.e("AlbumArtPreloadTask", "Unexpected error: ", e);
		}
		return null;
	}
	
	@Override
	protected final Object doInBackground(Object args[])
    {
		return preloadAlbumArt();
    }
}
