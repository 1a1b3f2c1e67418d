/*
 * Renders the classic player widget from the playback service's state and shares one static
 * artwork cache across all updates. handleBroadcast turns service actions into updateWidgets
 * calls. updateWidgets reads track, queue and storage state once, then builds and pushes a
 * PlayerRemoteViews for each widget id. refresh draws an idle placeholder instead, and widgets
 * whose views report a version mismatch get only an error text.
 */
package com.lorvirel.playerprp.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Environment;

import com.lorvirel.playerprp.MediaPlaybackService;
import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.settings.PlayerProSettings;
import com.lorvirel.playerprp.skin.PlayerRemoteViews;

/**
 * Classic widget showing the current track, its album art
 * and playback buttons.
 *
 * Uses singleton pattern for instance management.
 * Artwork loading delegated to MediaAppWidgetProviderBase.fetchArtwork().
 */
public class MediaAppWidgetProvider extends MediaAppWidgetProviderBase {

	private static MediaAppWidgetProvider instance;

	// artwork cache, per song and per album
	private static long cachedSongId;
	/**
	 * cachedSongId and this id key the two bitmap slots below. As static longs, both start at 0,
	 * not -1, until resetCache or an album-art-changed broadcast runs.
	 */
	private static long cachedAlbumId;
	private static Bitmap cachedBitmap;
	/**
	 * This slot is used when isAppWidgetPreferArtistArt is true for the widget being drawn;
	 * cachedBitmap is used otherwise.
	 */
	private static Bitmap cachedBitmapAlt;

	public static synchronized MediaAppWidgetProvider getInstance() {
		if(instance == null) {
			instance = new MediaAppWidgetProvider();
		}
		return instance;
	}

	private static void showVersionError(Context context, PlayerRemoteViews views) {
		views.hideTitle();
		views.hideTrackNumber();
		views.hideAlbum();
		views.hideAlbumArt();
		views.hidePlayPause();
		views.hideNext();
		views.hidePrev();
		views.hideArtist();
		views.setErrorText(
				context.getText(R.string.appwidget_wrong_version_errortext));
	}

	/**
	 * Updates all given widget views
	 */
	public static void updateWidgets(MediaPlaybackService context,
			int[]                      appWidgetIds) {
		Resources r = context.getResources();
		PlayerProSettings s = PlayerProSettings.forContext(context);

		// Retrieve track information
		String title = context.getTrackName();
		String artistName = context.getArtistName();
		String artist = MusicUtils.getArtistDisplayName(context, artistName);
		String album = context.getAlbumName();
		album = MusicUtils.getAlbumDisplayName(context, album);
		String trackNumber = null;
		int pos = 1;
		int maxpos = 1;
		// A null title falls back to getFallbackTitle, and pos and maxpos then stay 1, so a
		// non-null fallback shows 1/1. For a real track, queue position 4 with queue size 10 shows
		// 5/10, because 1 is added to the position.
		if(title == null) {
			title = context.getFallbackTitle();
		}
		else {
			pos = 1 + context.getQueuePosition();
			maxpos = context.getQueueSize();
		}

		// Handle storage and empty playlist errors
		CharSequence errorMsg = null;
		// Storage state outranks the title, so a shared, unmounted or removed card replaces even a
		// valid track. emptyplaylist shows only when both the track name and the fallback are
		// null.
		String es = Environment.getExternalStorageState();
		if(es.equals(Environment.MEDIA_SHARED)
				|| es.equals(Environment.MEDIA_UNMOUNTED)) {
			errorMsg = r.getText(R.string.sdcard_busy_title);
		}
		else if(es.equals(Environment.MEDIA_REMOVED)) {
			errorMsg = r.getText(R.string.sdcard_missing_title);
		}
		else if(title == null) {
			errorMsg = r.getText(R.string.emptyplaylist);
		}

		// Retrieve other information
		boolean isPlaying = MediaPlaybackService.playing;
		long songId = context.getAudioId();
		long albumId = context.getAlbumId();
		boolean useendtag = s.isPreferEmbedded();
		String audiopath = context.getPath();

		// Compute the size of the album art to fetch
		int maxSize = r.getDimensionPixelSize(R.dimen.appwidget_album_art);

		// Build the widget update for each widget
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(
				context);
		for(int i = 0; i < appWidgetIds.length; i++) {
			PlayerRemoteViews views = new PlayerRemoteViews(context, 0,
					s, appWidgetIds[i]);

			// Check if there's a mismatch between the built version and the install version
			if(!views.hasVersionMismatch()) {
				if(errorMsg != null) {
					views.setTitle(errorMsg);
					views.setArtist("");
					views.setAlbum("");
					trackNumber = "--/--";
				}
				else {
					views.setTitle(title);
					views.setArtist(artist);
					views.setAlbum(album);
					trackNumber = String.valueOf(pos) + "/"
							+ String.valueOf(maxpos);
				}
				views.setTrackNumber(trackNumber);
				views.setBackgroundAlpha(s.getAppWidgetBgAlpha(appWidgetIds[i]));
				views.setPlaybackState(isPlaying);
				views.setNextIcon();
				views.setPrevIcon();

				// Load the album cover, cached per song or per album
				boolean loadUsingAlbumId = s.isAppWidgetPreferArtistArt(appWidgetIds[i]);
				// fetchArtwork is given both slots and both ids. It receives the raw artistName,
				// not the display form shown as text.
				Bitmap b = fetchArtwork(
						context,
						cachedBitmap, cachedSongId, songId,
						cachedBitmapAlt, cachedAlbumId, albumId,
						artistName,
						loadUsingAlbumId, useendtag, audiopath, maxSize);

				// The result, null included, goes into the slot this widget's setting chose. Later
				// widgets in the same loop with the same setting therefore see it, while widgets
				// with the other setting keep their own slot.
				if(loadUsingAlbumId) {
					cachedBitmapAlt = b;
					cachedAlbumId = albumId;
				}
				else {
					cachedBitmap = b;
					cachedSongId = songId;
				}

				if(b != null) {
					views.setAlbumArt(b);
				}
				else {
					views.setAlbumArtPlaceholder();
				}
				// Only this branch sets click handlers; the version-error layout gets none.
				applyPlaybackState(views, isPlaying);
			}
			else {
				showVersionError(context, views);
			}

			// Push the update to the widget
			appWidgetManager.updateAppWidget(appWidgetIds[i], views.loadSkin());
		}
	}

	/**
	 * Transport buttons always get their click actions, but album art and title become clickable
	 * only while playing.
	 */
	private static void applyPlaybackState(PlayerRemoteViews views,
			boolean isPlaying) {
		views.setTransportClicks();
		views.setAlbumArtClickable(isPlaying);
		views.setTitleClickable(isPlaying);
	}

	private static void showPlaceholder(CharSequence text,
			PlayerRemoteViews views) {
		views.setTitle(text);
		views.setArtist("");
		views.setAlbum("");
		views.setAlbumArtPlaceholder();
		views.setPlaybackState(false);
		views.setNextIcon();
		views.setPrevIcon();
		views.setTrackNumber("--/--");
		applyPlaybackState(views, false);
	}

	/**
	 * Draws the placeholder without asking the service for any state. With ids, each widget is
	 * built from its settings and may get the version error instead. With null or no ids, one view
	 * from the three-argument constructor, with no version check, is pushed to every instance of
	 * this provider class through its ComponentName.
	 */
	@Override
	protected final void refresh(Context context, int[] appWidgetIds) {
		CharSequence text = context.getResources().getText(R.string.widget_initial_text);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		if((appWidgetIds != null) && (appWidgetIds.length > 0)) {
			PlayerProSettings s = PlayerProSettings.forContext(context);
			for(int i = 0; i < appWidgetIds.length; i++) {
				PlayerRemoteViews views = new PlayerRemoteViews(context,
						0, s, appWidgetIds[i]);
				if(!views.hasVersionMismatch()) {
					showPlaceholder(text, views);
				}
				else {
					showVersionError(context, views);
				}
				appWidgetManager.updateAppWidget(appWidgetIds[i], views.loadSkin());
			}
		}
		else {
			PlayerRemoteViews views = new PlayerRemoteViews(context, 0, "ppo");
			showPlaceholder(text, views);
			appWidgetManager.updateAppWidget(new ComponentName(context, this.getClass()),
					views.loadSkin());
		}
	}

	/**
	 * No widgets, or an unlisted action, means no work. An album-art change empties both slots, as
	 * resetCache does, before redrawing; the other listed actions redraw with the cache kept.
	 */
	public final void handleBroadcast(MediaPlaybackService context, String action) {
		int[] appWidgetIds = getWidgetIds(context);
		if(appWidgetIds.length > 0) {
			if("com.lorvirel.playerprp.playbackcomplete".equals(action) ||
					"com.lorvirel.playerprp.metachanged".equals(action) ||
					"com.lorvirel.playerprp.queuechanged".equals(action) ||
					"com.lorvirel.playerprp.playstatechanged".equals(action)) {
				updateWidgets(context, appWidgetIds);
			}
			else if("com.lorvirel.playerprp.albumartchanged".equals(action)) {
				cachedSongId = -1;
				cachedAlbumId = -1;
				cachedBitmap = null;
				cachedBitmapAlt = null;
				updateWidgets(context, appWidgetIds);
			}
		}
	}

	@Override
	protected final String getUpdateAction() {
		return "com.lorvirel.playerprp.musicservicecommand.appwidgetupdate";
	}

	@Override
	protected final void clearCache() {
		resetCache();
	}

	/**
	 * Empties both slots, so the next updateWidgets starts without cached bitmaps.
	 */
	@Override
	protected final void resetCache() {
		cachedSongId = -1;
		cachedAlbumId = -1;
		cachedBitmap = null;
		cachedBitmapAlt = null;
	}

}
