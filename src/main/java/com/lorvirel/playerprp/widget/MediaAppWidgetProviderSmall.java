/*
 * Draws the compact player widget: title, artist, album art and play, next and previous buttons.
 * updateWidgets reads a single snapshot of the playback service's state, then builds and pushes
 * one PlayerRemoteViews per widget id; skins with a version mismatch get an error layout instead.
 * Album art goes through the inherited fetchArtwork together with two static cache pairs, one for
 * album art and one for artist art; handleBroadcast, clearCache and resetCache empty both pairs.
 * refresh fills widgets with placeholder text without consulting the service. handleBroadcast
 * answers fewer actions than the larger widget, because this layout has no counter, shuffle/repeat
 * or rating.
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

public class MediaAppWidgetProviderSmall extends MediaAppWidgetProviderBase {
    
    /**
     * Album id that artBitmap was fetched for. It is written after each fetch made for a widget
     * that does not prefer artist art.
     */
    private static long lastAlbumId;
    /**
     * Song id that altArtBitmap was fetched for, written after each fetch made for a widget that
     * prefers artist art.
     */
    private static long lastSongId;
    /**
     * Static, so every small widget instance and every update call share this cache. It is kept
     * apart from the larger widget's own static fields.
     */
    private static Bitmap artBitmap = null;
    /**
     * Artist-art counterpart of artBitmap, filled only by widgets that prefer artist art.
     */
    private static Bitmap altArtBitmap = null;

    private static MediaAppWidgetProviderSmall instance = null;

    /**
     * Lazily creates one shared provider. The method is synchronized so concurrent first calls
     * cannot create two instances.
     */
    public static synchronized MediaAppWidgetProviderSmall getInstance()
    {
        if (instance == null)
        {
            instance = new MediaAppWidgetProviderSmall();
        }
        return instance;
    }
    
    /**
     * Hides title, track number, art and the three transport buttons, leaving only the
     * wrong-version text.
     */
    private static void showVersionError(Context context, PlayerRemoteViews views)
    {
        views.hideTitle();
        views.hideTrackNumber();
        views.hideAlbumArt();
        views.hidePlayPause();
        views.hideNext();
        views.hidePrev();
        views.setErrorText(context.getText(R.string.appwidget_wrong_version_errortext));
    }

    /**
     * Update all active widget instances by pushing changes
     */
    public static void updateWidgets(MediaPlaybackService service, int[] widgetIds)
    {
        // Resources and settings are read once per call and shared across the loop.
        final Resources res = service.getResources();
        final PlayerProSettings settings = PlayerProSettings.forContext(service);

        String title = service.getTrackName();
        // The default title replaces a missing track name before the error checks run.
        if (title == null) {
            // The fallback replaces a missing track name, so the empty-playlist branch below is
            // reached only if the fallback is itself null.
            title = service.getFallbackTitle();
        }
        String artist = MusicUtils.getArtistDisplayName(service, service.getArtistName());

        // Stays null when track info can be shown; any message replaces title and artist on every
        // widget.
        CharSequence errorState = null;

        // Show an SD card or empty playlist message instead of the track info
        String status = Environment.getExternalStorageState();
        // Storage state is checked before the title, so a busy or missing card wins over the
        // empty-playlist text.
        if (status.equals(Environment.MEDIA_SHARED)
                || status.equals(Environment.MEDIA_UNMOUNTED)) {
            errorState = res.getText(R.string.sdcard_busy_title);
        } else if (status.equals(Environment.MEDIA_REMOVED)) {
            errorState = res.getText(R.string.sdcard_missing_title);
        } else if (title == null) {
            errorState = res.getText(R.string.emptyplaylist);
        }
        
        // Play state comes from a static field of the service class, read once for all widgets.
        boolean isPlaying = MediaPlaybackService.playing;
        final long albumId = service.getAlbumId();
        final long songId = service.getAudioId();

        // Values used to load the bitmap, which may be null
        String artist_s = service.getArtistName();
        final boolean preferEmbedded = settings.isPreferEmbedded();
        String file = service.getData();
        // Uses the small widget's art dimension, so fetchArtwork is asked for a smaller bitmap
        // than in the larger widget.
        final int artworkSize = res.getDimensionPixelSize(R.dimen.appwidget_album_art_small);

        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(service);
        
        // Build the complete widget update
        for (int i = 0; i < widgetIds.length; i++)
        {
            // Built per widget id with the settings, so each widget gets its own skin and its own
            // version check.
            PlayerRemoteViews views = new PlayerRemoteViews(service, 1, settings, widgetIds[i]);
            if (views.hasVersionMismatch())
            {
                showVersionError(service, views);
            } else
            {
                // No album line or counter exists here, so the error case only blanks the artist.
                if (errorState != null)
                {
                    // Show error message
                    views.setTitle(errorState);
                    views.setArtist("");
                } else
                {
                    // No error, so show normal titles
                    views.setTitle(title);
                    views.setArtist(artist);
                }
                // Background transparency is looked up per widget id.
                views.setBackgroundAlpha(settings.getAppWidgetBgAlpha(widgetIds[i]));
                views.setPlaybackState(isPlaying);
                views.setNextIcon();
                views.setPrevIcon();
                
                // This per-widget preference chooses which of the two cache pairs is written after
                // the fetch.
                final boolean preferArtistArt = settings.isAppWidgetPreferArtistArt(widgetIds[i]);
                // Both cache pairs and the current ids are handed over, so fetchArtwork can work
                // from either.
                Bitmap bitmap = fetchArtwork(service, artBitmap, lastAlbumId, albumId, altArtBitmap, lastSongId, songId,
                        artist_s, preferArtistArt, preferEmbedded, file, artworkSize);
                
                // Set the cache data
                if (preferArtistArt)
                {
                    altArtBitmap = bitmap;
                    lastSongId = songId;
                } else
                {
                    artBitmap = bitmap;
                    lastAlbumId = albumId;
                }

                // A null bitmap falls back to the generic placeholder art.
                if (bitmap != null)
                {
                    views.setAlbumArt(bitmap);
                } else
                {
                    // No art, so show generic album art
                    views.setAlbumArtPlaceholder();
                }
                
                // Click handlers are attached last; whether art and title react depends on the
                // playing state.
                applyPlaybackControls(views, isPlaying);
            }

            // Update the widget
            appWidgetManager.updateAppWidget(widgetIds[i], views.loadSkin());
        }
    }
    
    /**
     * Sets the click on buttons and text
     */
    private static void applyPlaybackControls(final PlayerRemoteViews views,
            final boolean playing) {
        // Only the transport buttons get click targets; this layout has no shuffle, repeat or
        // rating controls.
        views.setTransportClicks();
        views.setAlbumArtClickable(playing);
        views.setTitleClickable(playing);
    }

    private static void showPlaceholder(CharSequence text, PlayerRemoteViews views) {
        // Neutral state: initial text as title, empty artist, placeholder art, not playing,
        // controls wired as if stopped.
        views.setTitle(text);
        views.setArtist("");
        views.setAlbumArtPlaceholder();
        views.setPlaybackState(false);
        views.setNextIcon();
        views.setPrevIcon();
        applyPlaybackControls(views, false);
    }

    @Override
    protected final void refresh(Context context, int[] appWidgetIds)
    {
        final Resources res = context.getResources();
        // Placeholder text shown before any track data; the playback service is not consulted.
        CharSequence text = res.getText(R.string.widget_initial_text);
		final AppWidgetManager mgr = AppWidgetManager.getInstance(context);
		// A null or empty id array falls through to the else branch.
		if (appWidgetIds != null && appWidgetIds.length > 0) {
            final PlayerProSettings settings = PlayerProSettings.forContext(context);
            for (int i = 0; i < appWidgetIds.length; i++) {
                // Each widget gets its own skin and version check.
                PlayerRemoteViews views = new PlayerRemoteViews(context, 1, settings, appWidgetIds[i]);
                if (views.hasVersionMismatch()) 
			    {
                    showVersionError(context, views);
                } else
                {
                    showPlaceholder(text, views);
                }
		        mgr.updateAppWidget(appWidgetIds[i], views.loadSkin());
		    }
		} else 
		{
			// Built without settings or a widget id, so no version check is made; the views go
			// through the ComponentName to every instance of this provider.
			PlayerRemoteViews views = new PlayerRemoteViews(context, 1, "ppo");
			showPlaceholder(text, views);
			mgr.updateAppWidget(new ComponentName(context, getClass()), views.loadSkin());
		}
	}

    /**
     * Does nothing without widgets of this kind. Playback-complete, meta-change and play-state
     * broadcasts redraw with the current caches; an album-art change empties both caches first so
     * the art is fetched again. Other actions are ignored.
     */
    public final void handleBroadcast(MediaPlaybackService service, final String what)
    {
        final int[] appWidgetIds = getWidgetIds(service);
        if (appWidgetIds.length > 0) {
            if ("com.lorvirel.playerprp.playbackcomplete".equals(what) || "com.lorvirel.playerprp.metachanged".equals(what)
                    || "com.lorvirel.playerprp.playstatechanged".equals(what)) {
                updateWidgets(service, appWidgetIds);
            } else if ("com.lorvirel.playerprp.albumartchanged".equals(what)) {
                // Clears the same four fields clearCache does, before the redraw.
                lastAlbumId = -1;
                lastSongId = -1;
                artBitmap = null;
                altArtBitmap = null;
                updateWidgets(service, appWidgetIds);
            }
        }
    }
    
    @Override
    protected final String getUpdateAction()
    {
        // Action string this small widget's provider hands to its base class.
        return "com.lorvirel.playerprp.musicservicecommand.appwidgetsmallupdate";
    }
    
    @Override
    protected final void clearCache()
    {
        // Puts both cache pairs back to -1 and null.
        lastAlbumId = -1;
        lastSongId = -1;
        artBitmap = null;
        altArtBitmap = null;
    }

    @Override
    protected final void resetCache() {
        // Identical to clearCache.
        lastAlbumId = -1;
        lastSongId = -1;
        artBitmap = null;
        altArtBitmap = null;
    }
}
