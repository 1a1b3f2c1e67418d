package com.lorvirel.playerprp;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.lorvirel.playerprp.artwork.AlbumArtHelper;
import com.lorvirel.playerprp.artwork.ArtworkHelper;
import com.lorvirel.playerprp.artwork.model.ImageSize;
import com.lorvirel.playerprp.utils.FileUtils;

import java.io.File;

/**
 * AsyncTask for creating the attachment of the share intent.
 */
public final class ShareImageTask extends AsyncTask {

	private final String songFile;
	private final long songId;
	private final long albumId;
	private final String imageTitle;
	private final long artistId;
	private final String artistName;
	private final Context context;
	private final ResultCallback listener;
	
	/**
	 * Create a new task.
	 * 
	 * @param context The current context.
	 * @param songFile The song file used for the album art lookup, or null when not known.
	 * @param songId Song id or -1 when not known.
	 * @param albumId Album id or -1 when not known.
	 * @param imageTitle The title for the attached album image.
	 * @param artistId Artist id or -1 when not known.
	 * @param artistName Artist name, also the title for the attached artist image.
	 * @param listener Call back to notify when it is finished.
	 */
	public ShareImageTask(Context context, String songFile, long songId, long albumId,
			String imageTitle, long artistId, String artistName, ResultCallback listener) {
		this.context = context;
		this.songFile = songFile;
		this.songId = songId;
		this.albumId = albumId;
		this.imageTitle = imageTitle;
		this.artistId = artistId;
		this.artistName = artistName;
		this.listener = listener;
	}
	
	@Override
	protected final Object doInBackground(Object[] args) {
		return createShareUri();
	}
		
	/**
	 * Runs on the main thread; the listener receives null on failure, Uri.EMPTY when nothing
	 * applies, or the attachment URI.
	 */
	@Override
	protected final void onPostExecute(Object uri) {
		super.onPostExecute(uri);
		listener.onResult(uri);
	}

	/**
	 * Chooses one source: artist artwork when artistId is set, else the song file when there is no
	 * album, else album artwork. Any failure returns null; Uri.EMPTY means there was nothing to
	 * attach.
	 */
	private Uri createShareUri() {
		boolean finished = false;
		long start = System.currentTimeMillis();
		Uri uri = null;

		try {
			if (artistId != -1) {
				try {
					// Get artist artwork
					File file = ArtworkHelper.findArtworkFile(artistId, artistName, ImageSize.LARGE);
					if (file == null) {
						return uri;
					}
					// insertImage adds the file to the media store and returns its URI as a
					// string, or null if the insert fails.
					String path = MediaStore.Images.Media.insertImage(
							context.getContentResolver(), file.getAbsolutePath(), artistName, null);
					if (path == null) {
						return uri;
					}
					uri = Uri.parse(path);
				} catch (Exception ex) {
					Log.e("ShareTask", "Failed to attach artist image: ", ex);
					return uri;
				}
				finished = true;
				return uri;
			} else if (albumId == -1) {
				// Without an album, attach the song file itself, or nothing when there is no song either
				if (songId != -1) {
					Cursor cursor = MusicUtils.query(context, 
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Audio.AudioColumns.DATA},
						"_id=" + songId, null, null);
					if (cursor != null) {
						try {
							if (cursor.moveToFirst()) {
								String path = cursor.getString(0);
								File trackFile = new File(path);
								// Files under external storage are shared through the FileProvider
								// directly; others are first copied into the app files directory
								// under the same name.
								if (path.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())) {
									uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", trackFile);
								} else {
									File cacheFile = new File(context.getFilesDir(), trackFile.getName());
									FileUtils.copyFile(trackFile, cacheFile);
									uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", cacheFile);
									// The copy is removed when the VM exits.
									cacheFile.deleteOnExit();
								}
								finished = true;
							}
						} catch (Exception ex) {
							Log.e("ShareTask", "Failed to attach album image: ", ex);
						} finally {
							cursor.close();
						}
					}
				} else {
					// Nothing to attach
					return Uri.EMPTY;
				}
				return uri;
			} else {
				// Get album artwork
				File file = AlbumArtHelper.findAlbumArtFile(context, songFile, null, null, albumId);
				// A missing or empty art file counts as a failure and yields null.
				if (file == null || file.length() <= 0) {
					return uri;
				}
				try {
					String path = MediaStore.Images.Media.insertImage(
							context.getContentResolver(), file.getAbsolutePath(), imageTitle, null);
					if (path == null) {
						return uri;		
					}
					uri = Uri.parse(path);
				} catch (Exception ex) {
					Log.e("ShareTask", "Failed to attach album image: ", ex);
					return uri;
				}
				finished = true;
				return uri;
			}
		} finally {
			// Only successes are delayed, so the result arrives no sooner than 800 ms after the
			// start. For example, a 300 ms lookup sleeps another 500 ms. An interrupted sleep just
			// returns early.
			if (finished) {
				// After a successful attach, let at least TARGET_MS pass since the start
				long duration = System.currentTimeMillis() - start;
				final long TARGET_MS = 800;
				if (duration < TARGET_MS) {
					try {
						Thread.sleep(TARGET_MS - duration);
					} catch (InterruptedException ex) {
						// ignore
					}
				}
			}
		}
		
	}
}
