/*
 * Draws the larger player widget: title, artist, album, a position/queue counter, album art,
 * transport, shuffle/repeat and rating controls. updateWidgets reads a single snapshot of the
 * playback service's state. It then builds and pushes one PlayerRemoteViews per widget id, and
 * widgets whose skin reports a version mismatch get an error layout instead. Album art goes
 * through the inherited fetchArtwork together with two static cache pairs, one for album art and
 * one for artist art; handleBroadcast, clearCache and resetCache empty both pairs. refresh fills
 * widgets with placeholder text without consulting the service. handleBroadcast maps service
 * broadcast actions to these updates.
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

/** Player widget with track number, shuffle/repeat and rating controls */
public class MediaAppWidgetProviderPlus extends MediaAppWidgetProviderBase {
    
    /**
     * Album id that artBitmap was fetched for. It is handed to fetchArtwork and updated after each
     * fetch made for a widget that does not prefer artist art.
     */
    private static long lastAlbumId;
    /**
     * Song id that altArtBitmap was fetched for, updated after each fetch made for a widget that
     * prefers artist art.
     */
    private static long lastSongId;
    /**
     * Static, so every instance of this widget and every update call share one album-art cache.
     */
    private static Bitmap artBitmap = null;
    /**
     * Artist-art counterpart of artBitmap, filled only by widgets that prefer artist art.
     */
    private static Bitmap altArtBitmap = null;

    private static MediaAppWidgetProviderPlus instance = null;

    /**
     * Lazily creates one shared provider. The method is synchronized so two threads calling it for
     * the first time cannot create two instances.
     */
    public static synchronized MediaAppWidgetProviderPlus getInstance()
    {
        if (instance == null)
        {
            instance = new MediaAppWidgetProviderPlus();
        }
        return instance;
    }   
    
    /**
     * Hides every content and control area, so only the wrong-version text remains. Both
     * updateWidgets and refresh use it for skins whose version does not match.
     */
    private static void showVersionError(Context context, PlayerRemoteViews views)
    {
        views.hideTitle();
        views.hideTrackNumber();
        views.hideAlbum();
        views.hideAlbumArt();
        views.hidePlayPause();
        views.hideNext();
        views.hidePrev();
        views.hideShuffleRepeat();
        views.hideRatings();
        views.hideArtist();
        views.setErrorText(context.getText(R.string.appwidget_wrong_version_errortext));
    }

    /**
     * Update all active widget instances by pushing changes
     */
    public static void updateWidgets(MediaPlaybackService service, int[] widgetIds)
    {
        // Resources and settings are read once per call and shared by all widget ids in the loop.
        final Resources res = service.getResources();
        final PlayerProSettings settings = PlayerProSettings.forContext(service);

        String title = service.getTrackName();
        String artist = MusicUtils.getArtistDisplayName(service, service.getArtistName());
        String album = MusicUtils.getAlbumDisplayName(service, service.getAlbumName());
        // Both values are replaced in the branch below before anything reads them.
        int position = service.getQueuePosition();
        int queueSize = service.getQueueSize();

        // With no track name the default title is used and the counter is forced to 1/1.
        // Otherwise the zero-based queue position becomes one-based: position 4 in a 10-track
        // queue shows "5/10".
        if (title == null) {
            title = service.getFallbackTitle();
            position = queueSize = 1;
        } else {
            // The service's position is zero-based, hence the +1 for display.
            position = 1 + service.getQueuePosition();
            queueSize = service.getQueueSize();
        }

        // Stays null when track info can be shown. Any non-null value replaces title, artist and
        // album on every widget.
        CharSequence errorState = null;

        // Show an SD card or empty playlist message instead of the track info
        String status = Environment.getExternalStorageState();
        // Storage problems are checked first, so a busy or missing card shows its message even
        // when a title exists. The empty-playlist text is the last case.
        if (status.equals(Environment.MEDIA_SHARED)
                || status.equals(Environment.MEDIA_UNMOUNTED)) {
            errorState = res.getText(R.string.sdcard_busy_title);
        } else if (status.equals(Environment.MEDIA_REMOVED)) {
            errorState = res.getText(R.string.sdcard_missing_title);
        } else if (title == null) {
            errorState = res.getText(R.string.emptyplaylist);
        }
        
        // Play state is read from a static field of the service class rather than through the
        // service instance.
        boolean isPlaying = MediaPlaybackService.playing;
        // Shuffle, repeat, rating and ids are read once, so every widget in this pass shows the
        // same snapshot even if the service changes mid-loop.
        final int shuffleModeId = service.getShuffleMode();
        final int repeatModeId = service.getRepeatMode();
        final int rating = service.getRating();
        final long albumId = service.getAlbumId();
        final long songId = service.getAudioId();

        // Values used to load the bitmap, which may be null
        String artist_s = service.getArtistName();
        final boolean preferEmbedded = settings.isPreferEmbedded();
        String file = service.getData();
        // Pixel size of this widget's art slot, passed to fetchArtwork.
        final int artworkSize = res.getDimensionPixelSize(R.dimen.appwidget_album_art_plus);

        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(service);
        
        // Build the complete widget update
        for (int i = 0; i < widgetIds.length; i++)
        {
            // Built per widget id with the settings, so each widget gets its own skin and its own
            // version check.
            PlayerRemoteViews views = new PlayerRemoteViews(service, 3, settings, widgetIds[i]);
            if (views.hasVersionMismatch())
            {
                showVersionError(service, views);
            } else
            {
                String positionStr;
                if (errorState != null)
                {
                    // Show error message
                    views.setTitle(errorState);
                    views.setArtist("");
                    views.setAlbum("");
                    // With an error the counter shows dashes rather than a stale position.
                    positionStr = "--/--";
                } else
                {
                    // No error, so show normal titles
                    views.setTitle(title);
                    views.setArtist(artist);
                    views.setAlbum(album);
                    // For example, position 5 in a queue of 10 gives "5/10".
                    positionStr = String.valueOf(position) + '/' + String.valueOf(queueSize);
                }
                views.setTrackNumber(positionStr);
                // Background transparency is a per-widget setting looked up by id.
                views.setBackgroundAlpha(settings.getAppWidgetBgAlpha(widgetIds[i]));
                views.setPlaybackState(isPlaying);
                views.setNextIcon();
                views.setPrevIcon();
                views.setShuffleState(shuffleModeId);
                views.setRepeatState(repeatModeId);
                views.setRatingStars(rating);
                
                // This per-widget preference chooses which cache pair is written after the fetch.
                // Widgets with different preferences therefore fill different pairs.
                final boolean preferArtistArt = settings.isAppWidgetPreferArtistArt(widgetIds[i]);
                // Both cache pairs and the current ids are passed, so fetchArtwork can work from
                // either pair.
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

                // A null result, such as no art found, falls back to the generic placeholder.
                if (bitmap != null)
                {
                    views.setAlbumArt(bitmap);
                } else
                {
                    // No art, so show generic album art
                    views.setAlbumArtPlaceholder();
                }
                
                // Click handlers are attached after the content, and the playing state decides
                // whether art and title react.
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
        // Adds shuffle/repeat and rating click targets on top of the transport buttons the small
        // widget also sets.
        views.setTransportClicks();
        views.setShuffleRepeatClicks();
        views.setRatingClicks();
        views.setAlbumArtClickable(playing);
        views.setTitleClickable(playing);
    }

    /**
     * Shows an empty-state widget (no playback active).
     *
     * @param text the message to display
     * @param views the widget's RemoteViews
     */
    private static void showPlaceholder(CharSequence text, PlayerRemoteViews views) {
        // Neutral state: not playing, shuffle and repeat set to 0, rating stars set to -1, counter
        // shown as dashes, controls wired as if stopped.
        views.setTitle(text);
        views.setArtist("");
        views.setAlbum("");
        views.setAlbumArtPlaceholder();
        views.setPlaybackState(false);
        views.setNextIcon();
        views.setPrevIcon();
        views.setShuffleState(0);
        views.setRepeatState(0);
        views.setRatingStars(-1);
        views.setTrackNumber("--/--");
        applyPlaybackControls(views, false);
    }

    @Override
    protected final void refresh(Context context, int[] appWidgetIds)
    {
        // Fills widgets with the initial placeholder text; no playback service is involved.
        final Resources res = context.getResources();
        CharSequence text = res.getText(R.string.widget_initial_text);
        final AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        // A null or empty id array falls through to the else branch.
        if (appWidgetIds != null && appWidgetIds.length > 0)
        {
            final PlayerProSettings settings = PlayerProSettings.forContext(context);
            for (int i = 0; i < appWidgetIds.length; i++) {
                // Each widget gets its own skin and version check, like in updateWidgets.
                PlayerRemoteViews views = new PlayerRemoteViews(context, 3, settings, appWidgetIds[i]);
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
            // Built without settings or a widget id, so no version check is made; the views are
            // pushed through the provider's ComponentName to all its instances.
            PlayerRemoteViews views = new PlayerRemoteViews(context, 3, "ppo");
            showPlaceholder(text, views);
            mgr.updateAppWidget(new ComponentName(context, getClass()), views.loadSkin());
        }
    }
    
    /**
     * Does nothing when no widgets of this kind exist. Seven actions redraw with the current
     * caches; an album-art change first empties both caches so the art is fetched again. Any other
     * action is ignored.
     */
    public final void handleBroadcast(MediaPlaybackService service, final String what) {
        final int[] appWidgetIds = getWidgetIds(service);
        if (appWidgetIds.length > 0) {
            if ("com.lorvirel.playerprp.playbackcomplete".equals(what) || "com.lorvirel.playerprp.metachanged".equals(what)
                    || "com.lorvirel.playerprp.playstatechanged".equals(what) || "com.lorvirel.playerprp.shufflechanged".equals(what)
                    || "com.lorvirel.playerprp.repeatchanged".equals(what) || "com.lorvirel.playerprp.queuechanged".equals(what)
                    || "com.lorvirel.playerprp.ratingchanged".equals(what)) {
                updateWidgets(service, appWidgetIds);
            } else if ("com.lorvirel.playerprp.albumartchanged".equals(what)) {
                // Clears the same four fields clearCache does, before the redraw below.
                lastAlbumId = -1;
                lastSongId = -1;
                artBitmap = null;
                altArtBitmap = null;
                updateWidgets(service, appWidgetIds);
            }
        }
    }

    @Override
    protected final String getUpdateAction() {
        // Action string this widget's provider hands to its base class.
        return "com.lorvirel.playerprp.musicservicecommand.appwidgetplusupdate";
    }

    @Override
    protected final void clearCache() {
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
