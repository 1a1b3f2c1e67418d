package com.lorvirel.playerprp.artwork;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.lorvirel.playerprp.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;

/**
 * Utility functions for artwork files, video thumbnails and artwork sizes.
 */
public final class ArtworkHelper2 {

	/**
	 * Gets a scaled video thumbnail.
	 * 
	 * @param activity context used to query the thumbnail.
	 * @param albumId The item ID to get the thumbnail.
	 * @param kind "1" for regular and "3" for micro.
	 * @param w The desired width.
	 * @param h The desired height.
	 * @param options options used during thumbnail decoding. For example, if
	 *            inJustDecodeBounds is set, then no Bitmap will be returned.
	 * @return The video thumbnail Bitmap.
	 */
	public static Bitmap getScaledThumbnail(Context activity, Long albumId, int kind, int w, int h,
			BitmapFactory.Options options) {
		// Scales to fit inside w x h keeping the aspect ratio, using the smaller factor. Example:
		// 320x240 into 100x100 gives scaleW 0.3125 and scaleH 0.4167, so the result is 100x75.
		Bitmap b = getVideoThumbnail(activity, albumId, kind, options);
		if (b != null) {
			int bw = b.getWidth();
			int bh = b.getHeight();
			if (bw != w || bh != h) {
				float scaleW = 1.0f * w / bw;
				float scaleH = 1.0f * h / bh;
				int fw, fh;
				if (scaleW < scaleH) {
					fw = w;
					fh = (int) Math.floor(bh * scaleW);
				} else {
					fw = (int) Math.floor(bw * scaleH);
					fh = h;
				}
				Bitmap scaledBitmap = Bitmap.createScaledBitmap(b, fw, fh, false);
				// createScaledBitmap can return the source itself; recycling it in that case would
				// destroy the result.
				if (scaledBitmap != b) {
					b.recycle();
					b = scaledBitmap;
				}
			}
		}
		return b;
	}

	private static Bitmap getVideoThumbnail(Context activity, Long albumId, int kind, BitmapFactory.Options options) {
		try {
			// Any failure, such as an unknown id or a provider error, yields null instead of an
			// exception.
			return MediaStore.Video.Thumbnails.getThumbnail(activity.getContentResolver(), albumId, kind, options);
		} catch (Exception e) {
			/*
			 * Thumbnail lookup failed. Fail silently in these cases.
			 */
			return null;
		}
	}

	/**
	 * Saves {@link Bitmap} on temp file in external storage cache folder.
	 * 
	 * @param b bitmap to store in file
	 * @return file object.
	 */
	public static File saveBitmapToTempFile(Bitmap b) {
		// Returns null for a null bitmap, for unmounted external storage, or when the cache folder
		// or temp file cannot be created.
		if (b == null) {
			return null;
		}

		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}

		final File path = new File(Environment.getExternalStorageDirectory(),
				"/Android/data/com.lorvirel.playerprp/cache/");
		if (!path.exists() && !path.mkdirs()) {
			return null;
		}
		File tempFile = null;
		try {
			tempFile = File.createTempFile("playerpro.tmp.", ".ppo", path);
		} catch (IOException e) {
			Log.e("ArtworkHelper", "Failed to create temp file: ", e);
		}
		if (tempFile == null) {
			return null;
		}
		BufferedOutputStream outStream = null;
		try {
			outStream = new BufferedOutputStream(new FileOutputStream(tempFile), BUFFER_LENGTH);
			// JPEG at quality 75; any transparency in the bitmap is lost.
			b.compress(Bitmap.CompressFormat.JPEG, 75, outStream);
		} catch (Exception e) {
			Log.e("ArtworkHelper", "Failed to save bitamp to tmp file: ", e);
			return null;
		} finally {
			if (outStream != null) {
				try {
					outStream.close();
				} catch (Exception e) {
					Log.e("ArtworkHelper", "Failed to close temp file: ", e);
				}
			}
		}

		return tempFile;
	}

	/**
	 * Saves a stream on temp file in external storage cache folder.
	 * 
	 * @param stream bitmap stream to store in file
	 * @return file object.
	 */
	public static File saveStreamToTempFile(InputStream stream) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			final File path = new File(Environment.getExternalStorageDirectory(),
					"/Android/data/com.lorvirel.playerprp/cache/");
			if (!path.exists() && !path.mkdirs()) {
				return null;
			}
			File tempFile = null;
			try {
				tempFile = File.createTempFile("playerpro.tmp.", ".ppo", path);
			} catch (IOException e) {
			}
			if (tempFile != null) {
				// copyStreamToFile closes the given stream whether or not it succeeds. A failed
				// copy's temp file is deleted so no partial file is returned.
				if (ArtworkHelper2.copyStreamToFile(tempFile, stream)) {
					return tempFile;
				} else {
					tempFile.delete();
					return null;
				}
			}
		}
		return null;
	}

	/**
	 * Each is a separate 1x1 RGB_565 instance, so an identity check against one never matches the
	 * others.
	 */
	public static final Bitmap blankBitmap = Bitmap.createBitmap(new int[] { 0 }, 1, 1, Bitmap.Config.RGB_565);
	public static final Bitmap pendingBitmap = Bitmap.createBitmap(new int[] { 0 }, 1, 1, Bitmap.Config.RGB_565);
	public static final Bitmap requestedBitmap = Bitmap.createBitmap(new int[] { 0 }, 1, 1, Bitmap.Config.RGB_565);

	private static boolean started = false;

	/**
	 * Resetting started lets the next startCacheTasks call launch the scans again.
	 */
	public static synchronized void clearCaches() {
		AlbumArtHelper.clearCaches();

		ArtworkHelper.clearCaches();

		started = false;
	}

	/**
	 * Runs both scans at most once until clearCaches. Later calls do nothing, even with another
	 * folderPath. The thread pool executor lets the two tasks run in parallel rather than one
	 * after the other.
	 */
	public static synchronized void startCacheTasks(Context context, String folderPath) {
		if (!started) {
			new HashPreloadTask(context, folderPath).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			new AlbumArtworkScanTask(context, folderPath).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			started = true;
		}
	}

	/**
	 * Only presence matters, so the decoded bitmaps are recycled at once. Returns true only if both
	 * exist.
	 */
	public static boolean hasThumbnails(Context activity, Long albumId) {
		Bitmap mini = getVideoThumbnail(activity, albumId, MediaStore.Video.Thumbnails.MINI_KIND, null);
		Bitmap micro = getVideoThumbnail(activity, albumId, MediaStore.Video.Thumbnails.MICRO_KIND, null);
		if (mini != null) {
			mini.recycle();
		}
		if (micro != null) {
			micro.recycle();
		}
		return mini != null && micro != null;
	}

	private static final int BUFFER_LENGTH = 32 * 1024;

	/**
	 * Copies InputStream to the file.
	 * 
	 * @param to     destination file
	 * @param stream source input stream
	 * @return <code>true</code> case of success, <code>false</code> otherwise
	 */
	public static boolean copyStreamToFile(File to, InputStream stream) {
		boolean success = false;
		BufferedInputStream inStream = null;
		BufferedOutputStream outStream = null;
		try {
			inStream = new BufferedInputStream(stream, BUFFER_LENGTH);

			to.exists();
			// FileOutputStream truncates an existing file. On failure, a partially written file is
			// left in place.
			outStream = new BufferedOutputStream(new FileOutputStream(to), BUFFER_LENGTH);
			byte[] buffer = new byte[BUFFER_LENGTH];
			int read = 0;
			while (true) {
				read = inStream.read(buffer, 0, buffer.length);
				if (read == -1) {
					break;
				}
				outStream.write(buffer, 0, read);
			}
			outStream.flush();
			success = true;
		} catch (Exception e) {
			Log.e("ArtworkHelper", "Save file failed - to = " + to.getAbsolutePath(), e);
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (Exception ignore) {
				}
			}
			if (outStream != null) {
				try {
					outStream.close();
				} catch (Exception ignore) {
				}
			}
		}
		return success;
	}

	/**
	 * Downloads URL content to the file.
	 * 
	 * @param from source url
	 * @param to   destination file
	 * @return <code>true</code> case of success, <code>false</code> otherwise
	 */
	public static boolean downloadFile(File to, String from) {
		return downloadFileWithOverwrite(to, from, false);
	}

	/**
	 * Downloads URL content to the file. Unless overwriting, an existing file is kept
	 * as a backup while downloading and restored if the download fails.
	 * 
	 * @param from url to download
	 * @param to   destination file
	 * @param overwrite should overwrite existing file
	 * @return <code>true</code> case of success, <code>false</code> otherwise
	 */
	public static boolean downloadFileWithOverwrite(File to, String from, boolean overwrite) {
		boolean success = false;
		BufferedInputStream inStream = null;
		BufferedOutputStream outStream = null;
		File existing = null;
		try {
			// The connection is opened before the existing file is touched, so an unreachable URL
			// leaves that file unchanged. Timeouts are 5 s to connect and 10 s per read.
			URL url = new URL(from);
			URLConnection conn = url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			conn.connect();
			inStream = new BufferedInputStream(conn.getInputStream(), BUFFER_LENGTH);

			// The old file is moved to "<name>.tmp", replacing any stale backup, and the finally
			// block restores it if the copy fails. With overwrite, a failed download leaves a
			// partial file.
			if (to.exists() && !overwrite) {
				existing = new File(to.getAbsolutePath() + ".tmp");
				if (existing.exists()) {
					try {
						existing.delete();
					} catch (Exception ignore) {
					}
				}
				try {
					to.renameTo(existing);
				} catch (Exception ignore) {
					existing = null;
				}
			} else {
				existing = null;
			}
			outStream = new BufferedOutputStream(new FileOutputStream(to), BUFFER_LENGTH);
			byte[] buffer = new byte[BUFFER_LENGTH];
			int read = 0;
			while (true) {
				read = inStream.read(buffer, 0, buffer.length);
				if (read == -1) {
					break;
				}
				outStream.write(buffer, 0, read);
			}
			outStream.flush();
			success = true;
		} catch (Exception e) {
			Log.e("ArtworkHelper", "Save file failed - from = " + from + " - to = " + to.getAbsolutePath(), e);
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (Exception ignore) {
				}
			}
			if (outStream != null) {
				try {
					outStream.close();
				} catch (Exception ignore) {
				}
			}
			// Runs after both streams are closed, so a restored backup replaces the partial
			// download.
			if (existing != null) {
				try {
					if (success) {
						existing.delete();
					} else {
						existing.renameTo(to);
					}
				} catch (Exception e2) {
				}
			}
		}
		return success;
	}

	private static Method rawWidthMethod;
	private static Method rawHeightMethod;
	static {
		// Init API specific fields.
		if (Build.VERSION.SDK_INT < 16) {
			// Below API 16 the raw size getters are looked up by reflection. If they are missing,
			// they stay null and getGridSizeBounds falls back to getWidth and getHeight.
			try {
				rawWidthMethod = Display.class.getMethod("getRawWidth");
				rawHeightMethod = Display.class.getMethod("getRawHeight");
			} catch (Exception ignored) {
			}
		}

	}

	/**
	 * Calculates bounds for grid item around the given column width.
	 * 
	 * @param context activity
	 * @return bounds for the grid item.
	 */
	public static int[] getGridSizeBounds(Context context) {
		// Returns the short side divided by the minimum column count and the long side divided by
		// the maximum, each minus padding. Example: 720x1280 with 2 and 4 columns and padding 10
		// gives {350, 310}. Column counts must be non-zero.
		Resources resources = context.getResources();
		int padding = resources.getDimensionPixelSize(R.dimen.grid_padding);
		Display display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int minColumns = resources.getInteger(R.integer.grid_num_columns_min);
		int maxColumns = resources.getInteger(R.integer.grid_num_columns_max);
		if (Build.VERSION.SDK_INT < 16) {
			int rawWidth = -1;
			int rawHeight = -1;
			if (rawWidthMethod != null) {
				try {
					Integer widthObj = (Integer) rawWidthMethod.invoke(display);
					if (widthObj != null) {
						rawWidth = widthObj.intValue();
					}
				} catch (Exception ignored) {
				}
			}
			if (rawHeightMethod != null) {
				try {
					Integer heightObj = (Integer) rawHeightMethod.invoke(display);
					if (heightObj != null) {
						rawHeight = heightObj.intValue();
					}
				} catch (Exception ignore) {
				}
			}
			// If either raw getter is missing or fails, both values fall back together, so width
			// and height always come from one source.
			if (rawWidth == -1 || rawHeight == -1) {
				rawWidth = display.getWidth();
				rawHeight = display.getHeight();
			}
			return new int[] { Math.min(rawWidth, rawHeight) / minColumns - padding,
					Math.max(rawWidth, rawHeight) / maxColumns - padding };
		}
		Point minSize = new Point();
		Point maxSize = new Point();
		// minSize.x is the narrowest and maxSize.x the widest width the display reports across
		// orientations.
		display.getCurrentSizeRange(minSize, maxSize);
		return new int[] { minSize.x / minColumns - padding, maxSize.x / maxColumns - padding };
	}

	/**
	 * Calculates column width for Grid activities, minus the grid padding.
	 * 
	 * @param context activity
	 * @return column width in pixels
	 */
	public static int getGridColumnWidth(Context context) {
		Resources resources = context.getResources();
		int padding = resources.getDimensionPixelSize(R.dimen.grid_padding);
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int numColumns = resources.getInteger(R.integer.grid_num_columns);
		Point size = new Point();
		display.getSize(size);
		// Uses the width in the current orientation, so the result changes on rotation.
		return size.x / numColumns - padding;
	}

	/**
	 * Calculates column width. 0 padding is assumed between columns.
	 * 
	 * @param context activity
	 * @return column width in pixels
	 */
	public static int getColumnWidth(Context context) {
		Resources resources = context.getResources();
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int numColumns = resources.getInteger(R.integer.grid_num_columns);
		Point size = new Point();
		display.getSize(size);
		return size.x / numColumns;
	}

	/**
	 * Calculates item width for the pick grid, minus the pick grid padding.
	 * 
	 * @param context activity
	 * @return item width in pixels
	 */
	public static int getPickGridItemWidth(Context context) {
		final Resources resources = context.getResources();
		final int padding = resources.getDimensionPixelSize(R.dimen.pick_grid_padding);
		final Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		final int numColumns = resources.getInteger(R.integer.grid_num_columns);
		final boolean landscape = resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		final int width;
		// In landscape the display height is the shorter side, so the item width matches the
		// portrait layout. Example: 1280x720 in landscape with 3 columns and padding 8 gives 720 /
		// 3 - 8 = 232.
		if (landscape) {
			width = display.getHeight();
		} else {
			width = display.getWidth();
		}
		return width / numColumns - padding;
	}

	public static int getDefaultArtworkSize(Context context) {
		final DisplayMetrics metrics = new DisplayMetrics();
		final WindowManager winManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		winManager.getDefaultDisplay().getMetrics(metrics);
		// Rounds the shorter side up to the next hundred, even when it is already a multiple of
		// 100, then clamps to 600..1000. Example: 720 gives 800, 800 gives 900, 1080 gives 1000
		// and 480 gives 600.
		int px = Math.min(metrics.widthPixels, metrics.heightPixels) / 100 + 1;
		return Math.max(600, Math.min(px * 100, 1000));
	}
	
	public static int getLargeArtworkSize(Context context) {
		final DisplayMetrics metrics = new DisplayMetrics();
		final WindowManager winManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		winManager.getDefaultDisplay().getMetrics(metrics);
		// Rounds the longer side up to the next hundred with no clamp. Example: 1920 gives 2000.
		int px = Math.max(metrics.widthPixels, metrics.heightPixels) / 100 + 1;
		return px * 100;
	}
	
	/**
	 * Calculates Artwork size for lists and grids.
	 * 
	 * @param context to take resources from.
	 * @return artwork size in pixels.
	 */
	public static int getAlbumArtSize(Context context) {
		final DisplayMetrics metrics = new DisplayMetrics();
		final WindowManager winManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		winManager.getDefaultDisplay().getMetrics(metrics);
        // The result is the shorter screen side, capped at the appwidget_album_art_large
        // dimension.
        final int min = Math.min(metrics.widthPixels, metrics.heightPixels);
		final int max = context.getResources().getDimensionPixelSize(R.dimen.appwidget_album_art_large);
		return min <= max ? min : max;
	}
}
