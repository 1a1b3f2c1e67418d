/*
 * Walks parallel arrays of track ids and paths on a background thread, asking ArtworkCache for
 * each track's art at size by size: large art in mode 0, regular art in mode 1. When the cache
 * reports no drawable and a needed fetch, and download is set, the track is queued with
 * ArtworkService.enqueueGenre. When a Map is given through the mode 1 constructor, it also
 * receives each id's genre track count for the tag. The task returns nothing to the caller.
 */
package com.lorvirel.playerprp.artwork;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.lorvirel.playerprp.MusicUtils;

import java.util.Map;

public final class GenreArtPreloadTask extends AsyncTask {
	private final Context context;
	private final int mode; // 0 = large artwork, 1 = regular artwork
	private final long[] ids;
	private final String[] paths;
	private final int size;
	private final boolean download;
	private final boolean overwrite;
	private final Map cache;
	private final String tag;
	
	// mode 0
	public GenreArtPreloadTask(Context context, long[] ids, String[] paths, int size, boolean download, boolean overwrite) {
		this.context = context;
		this.size = size;
		this.mode = 0;
		this.ids = ids;
		this.paths = paths;
		this.overwrite = overwrite;
		this.download = download;
		this.tag = null;
		this.cache = null;
	}
	
	// mode 1
	public GenreArtPreloadTask(Context context, Map cache, long[] ids, String[] paths, String tag, int size, boolean download, boolean overwrite) {
		this.context = context;
		this.size = size;
		this.mode = 1;
		this.ids = ids;
		this.paths = paths;
		this.overwrite = overwrite;
		this.download = download;
		this.tag = tag;
		this.cache = cache;
	}

	private Void preloadAll() {
		// Any exception, such as paths being shorter than ids, is logged and ends the whole loop,
		// leaving the later tracks unprocessed.
		try {
			for (int i=0; i<this.ids.length; ++i) {
				ArtworkResult result = null;
				if (this.mode == 1) {
					result = ArtworkCache.getTrackArtwork(this.context, this.ids[i], this.paths[i], this.size, this.size);
				} else if (this.mode == 0) {
					result = ArtworkCache.getTrackLargeArtwork(this.context, this.ids[i], this.paths[i], this.size, this.size);
				}
				
				if (result != null) {
					if (result.drawable == null && result.needsFetch) {
						// Art not found, queue download
						if (this.download) {
							ArtworkService.enqueueGenre(this.ids[i], this.paths[i], this.overwrite);
						}
					}
				}
				
				if (this.cache != null)
					this.cache.put(this.ids[i], MusicUtils.getGenreTrackCount(this.context, this.ids[i], this.tag));
			
				// Cancellation is checked only after a track finishes, so a cancel takes effect
				// between tracks.
				if (this.isCancelled()) {
					return null;
				}
			}
		} catch (Exception ex) {
			Log.e("GenreArtPreloadTask", "Unexpected error: ", ex);
		}
		
		return null;
	}
	
	@Override
	protected final Object doInBackground(Object[] params) {
		return this.preloadAll();
	}
}
