/*
 * Declares, as an abstract contract, how a preview skin builds its View and then keeps it current:
 * loadSkin returns the View, the display setters change text, visibility, artwork and background
 * alpha, and the button setters bind controls to the given playback service. The setters for
 * rating, play/pause, shuffle and repeat also take a callback; next and previous take none.
 */
package com.lorvirel.playerprp.skin;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.lorvirel.playerprp.IPlaybackService;
import com.lorvirel.playerprp.ResultCallback;

/**
 * A widget skin drawn into a real View (the settings' widget preview) rather than RemoteViews:
 * its controls drive the bound playback service directly and report each change to a callback.
 */
public abstract class AlbumArtFetcher extends WidgetSkinHelper {

    /**
     * Every option is passed unchanged to WidgetSkinHelper; this class keeps no state of its own.
     */
    public AlbumArtFetcher(Context context, int widgetType, String skinName, int skinColor, boolean showShuffleRepeat,
            boolean noArt, boolean noRatings, boolean tapArt, boolean tapTitle) {
        super(context, widgetType, skinName, skinColor, showShuffleRepeat, noArt, noRatings, tapArt,
                tapTitle);
    }

    /**
     * Redeclared abstract, so each concrete subclass must build its own View here rather than
     * inherit one.
     */
    @Override
    public abstract View loadSkin();

    public abstract void setSubtitle(CharSequence subtitle);

    public abstract void setSubtitleVisible(boolean visible);

    public abstract void setArtistVisible(boolean visible);

    public abstract void setArtwork(Bitmap artwork);

    public abstract void setDefaultArtwork();

    public abstract void setBackgroundAlpha(int alpha);

    public abstract void setRating(int rating, IPlaybackService service, ResultCallback callback);

    public abstract void setPlayPauseButton(IPlaybackService service, ResultCallback callback);

    public abstract void setNextButton(IPlaybackService service);

    public abstract void setPreviousButton(IPlaybackService service);

    public abstract void setShuffleButton(IPlaybackService service, ResultCallback callback);

    public abstract void setRepeatButton(IPlaybackService service, ResultCallback callback);
}
