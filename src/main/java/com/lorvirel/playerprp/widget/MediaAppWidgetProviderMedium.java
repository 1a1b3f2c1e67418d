/*
 * Renders the medium player widget, which shows title, artist, album art, transport, shuffle and
 * repeat, and keeps its own static artwork cache. handleBroadcast maps service actions to
 * updateWidgets. updateWidgets reads state once, then builds and pushes a PlayerRemoteViews for
 * each widget id. refresh draws an idle placeholder, and a version mismatch leaves only an error
 * text.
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
 * Medium widget with album art, playback, shuffle and repeat buttons.
 * Singleton pattern for instance management.
 */
public class MediaAppWidgetProviderMedium extends MediaAppWidgetProviderBase {

	private static MediaAppWidgetProviderMedium instance;

	// artwork cache, per song and per album
	private static long cachedSongId;
	/**
	 * This is the key of cachedBitmapAlt. Like cachedSongId, it starts at 0 until resetCache or an
	 * album-art-changed broadcast sets it to -1.
	 */
	private static long cachedAlbumId;
	private static Bitmap cachedBitmap;
	private static Bitmap cachedBitmapAlt;

	public static synchronized MediaAppWidgetProviderMedium getInstance() {
		if(instance == null) {
			instance = new MediaAppWidgetProviderMedium();
		}
		return instance;
	}

	/**
	 * Hides the artist, shuffle and repeat along with the transport controls, but no album field,
	 * since this widget never sets one.
	 */
	private static void showVersionError(Context context, PlayerRemoteViews views) {
		views.hideTitle();
		views.hideArtist();
		views.hideTrackNumber();
		views.hideAlbumArt();
		views.hidePlayPause();
		views.hideNext();
		views.hidePrev();
		views.hideShuffleRepeat();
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
		// The fallback is applied before the checks below, so emptyplaylist shows only when
		// getFallbackTitle also returns null. No album name or queue position is read for this
		// size.
		if(title == null) {
			title = context.getFallbackTitle();
		}
		String artist = context.getArtistName();
		artist = MusicUtils.getArtistDisplayName(context, artist);

		// Handle storage and empty playlist errors
		CharSequence errorMsg = null;
		// A shared, unmounted or removed card outranks any title.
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
		// artistName is fetched again in raw form for the artwork lookup, because artist now holds
		// the display name.
		int shuffleMode = context.getShuffleMode();
		int repeatMode = context.getRepeatMode();
		long songId = context.getAudioId();
		long albumId = context.getAlbumId();
		String artistName = context.getArtistName();
		boolean useendtag = s.isPreferEmbedded();
		String audiopath = context.getPath();

		// Compute the size of the album art to fetch
		int maxSize = r.getDimensionPixelSize(R.dimen.appwidget_album_art_medium);

		// Build the widget update for each widget
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(
				context);
		for(int i = 0; i < appWidgetIds.length; i++) {
			PlayerRemoteViews views = new PlayerRemoteViews(context, 2,
					s, appWidgetIds[i]);

			// Check if there's a mismatch between the built version and the install version
			if(!views.hasVersionMismatch()) {
				// Errors blank only the title and artist; shuffle and repeat still reflect the
				// service.
				if(errorMsg != null) {
					views.setTitle(errorMsg);
					views.setArtist("");
				}
				else {
					views.setTitle(title);
					views.setArtist(artist);
				}
				views.setBackgroundAlpha(s.getAppWidgetBgAlpha(appWidgetIds[i]));
				views.setPlaybackState(isPlaying);
				views.setNextIcon();
				views.setPrevIcon();
				views.setShuffleState(shuffleMode);
				views.setRepeatState(repeatMode);

				// Load the album cover, cached per song or per album
				boolean loadUsingAlbumId = s.isAppWidgetPreferArtistArt(appWidgetIds[i]);
				// maxSize comes from the medium album-art dimension, and both slots and both ids
				// go to fetchArtwork.
				Bitmap b = fetchArtwork(
						context,
						cachedBitmap, cachedSongId, songId,
						cachedBitmapAlt, cachedAlbumId, albumId,
						artistName,
						loadUsingAlbumId, useendtag, audiopath, maxSize);

				// The result, null included, goes into the slot this widget's setting chose. Later
				// widgets in the loop with the same setting see it, while widgets with the other
				// setting keep their own slot.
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
	 * Transport, shuffle and repeat buttons always get click actions, while album art and title
	 * are clickable only while playing.
	 */
	private static void applyPlaybackState(PlayerRemoteViews views,
			boolean isPlaying) {
		views.setTransportClicks();
		views.setShuffleRepeatClicks();
		views.setAlbumArtClickable(isPlaying);
		views.setTitleClickable(isPlaying);
	}

	/**
	 * The idle state shows the given text as title, a blank artist, placeholder art, a paused
	 * state and shuffle and repeat 0. Click handlers are set as for a stopped player.
	 */
	private static void showPlaceholder(CharSequence text,
			PlayerRemoteViews views) {
		views.setTitle(text);
		views.setArtist("");
		views.setAlbumArtPlaceholder();
		views.setPlaybackState(false);
		views.setNextIcon();
		views.setPrevIcon();
		views.setShuffleState(0);
		views.setRepeatState(0);
		applyPlaybackState(views, false);
	}

	/**
	 * Draws the placeholder without asking the service for any state. With ids,
	 * PlayerProSettings.forContext is called once per widget inside the loop, and each widget may
	 * get the version error instead. With null or no ids, one view from the three-argument
	 * constructor, with no version check, goes to every instance of this provider class.
	 */
	@Override
	protected final void refresh(Context context, int[] appWidgetIds) {
		CharSequence text = context.getResources().getText(R.string.widget_initial_text);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		if((appWidgetIds != null) && (appWidgetIds.length > 0)) {
			for(int i = 0; i < appWidgetIds.length; i++) {
				PlayerProSettings s = PlayerProSettings.forContext(context);
				PlayerRemoteViews views = new PlayerRemoteViews(context,
						2, s, appWidgetIds[i]);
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
			PlayerRemoteViews views = new PlayerRemoteViews(context, 2, "ppo");
			showPlaceholder(text, views);
			appWidgetManager.updateAppWidget(new ComponentName(context, this.getClass()),
					views.loadSkin());
		}
	}

	/**
	 * Shuffle and repeat changes redraw here, but queue and rating changes do not. An album-art
	 * change empties both slots first. No widgets, or an unlisted action, means no work.
	 */
	public final void handleBroadcast(MediaPlaybackService context, String action) {
		int[] appWidgetIds = getWidgetIds(context);
		if(appWidgetIds.length > 0) {
			if("com.lorvirel.playerprp.playbackcomplete".equals(action) ||
					"com.lorvirel.playerprp.metachanged".equals(action) ||
					"com.lorvirel.playerprp.playstatechanged".equals(action) ||
					"com.lorvirel.playerprp.shufflechanged".equals(action) ||
					"com.lorvirel.playerprp.repeatchanged".equals(action)) {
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
		return "com.lorvirel.playerprp.musicservicecommand.appwidgetmediumupdate";
	}

	@Override
	protected final void clearCache() {
		resetCache();
	}

	/**
	 * Sets both keys to -1 and drops both bitmaps, so the next update starts with empty slots.
	 */
	@Override
	protected final void resetCache() {
		cachedSongId = -1;
		cachedAlbumId = -1;
		cachedBitmap = null;
		cachedBitmapAlt = null;
	}

}
