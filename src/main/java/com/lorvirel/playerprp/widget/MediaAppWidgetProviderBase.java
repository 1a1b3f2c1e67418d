package com.lorvirel.playerprp.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.lorvirel.playerprp.MediaPlaybackService;
import com.lorvirel.playerprp.artwork.AlbumArtHelper;
import com.lorvirel.playerprp.artwork.ArtworkHelper;
import com.lorvirel.playerprp.artwork.MediaArtUtils;
import com.lorvirel.playerprp.artwork.model.ImageSize;
import com.lorvirel.playerprp.settings.PlayerProSettings;

/**
 * What the five home-screen widget providers share. The launcher asks a provider to draw its
 * widgets (onUpdate): it shows its placeholder at once (refresh) and asks the playback service,
 * with its own update action, to draw the playing track into them. Afterwards the service tells the
 * provider of each change (handleBroadcast).
 */
public abstract class MediaAppWidgetProviderBase extends AppWidgetProvider {

    /** Draws the placeholder into the given widgets, or into all of them for null. */
    protected abstract void refresh(Context context, int[] appWidgetIds);

    /** The service command that draws this provider's widgets. */
    protected abstract String getUpdateAction();

    /** Drops the cached art once no widget of this provider is left. */
    protected abstract void clearCache();

    /** Starts the art cache anew when the first widget of this provider is placed. */
    protected abstract void resetCache();

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        refresh(context, appWidgetIds);
        requestUpdate(context, appWidgetIds);
    }

    /** Asks the playback service to draw the playing track into the given widgets. */
    final void requestUpdate(Context context, int[] appWidgetIds) {
        Intent intent = new Intent(getUpdateAction());
        intent.setComponent(new ComponentName(context, MediaPlaybackService.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        context.startService(intent);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        PlayerProSettings settings = PlayerProSettings.forContext(context);
        for (int appWidgetId : appWidgetIds) {
            settings.clearAppWidgetPrefs(appWidgetId);
        }
        settings.flush();
    }

    @Override
    public void onEnabled(Context context) {
        resetCache();
    }

    @Override
    public void onDisabled(Context context) {
        clearCache();
    }

    /** The ids of this provider's widgets on the home screen. */
    protected final int[] getWidgetIds(Context context) {
        return AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, getClass()));
    }

    /**
     * The art a widget shows for the playing track, from one of two cache slots: the second when
     * the widget prefers the artist's picture (useAlt), the first for the album art. A slot's
     * bitmap is reused while the id it was kept for is the current one; else the artist's picture
     * is loaded (for the second slot), then the picture embedded in the file (when embedded art is
     * preferred), then the album art.
     */
    static Bitmap fetchArtwork(MediaPlaybackService service, Bitmap cached, long cachedId, long id,
            Bitmap altCached, long altCachedId, long altId, String artist, boolean useAlt,
            boolean preferEmbedded, String path, int size) {
        if (useAlt && altCached != null && altCachedId == altId) {
            return altCached;
        }
        if (!useAlt && cached != null && cachedId == id) {
            return cached;
        }
        Bitmap bitmap = null;
        if (useAlt) {
            bitmap = ArtworkHelper.loadArtworkSized(service.getArtistId(), artist, ImageSize.LARGE, size, size);
        }
        if (bitmap == null && preferEmbedded && path != null) {
            bitmap = MediaArtUtils.decodeEmbeddedBitmap(path, size, size, true);
        }
        if (bitmap == null) {
            bitmap = AlbumArtHelper.getAlbumArtSized(service, path, service.getAlbumId(), size, size);
        }
        return bitmap;
    }
}
