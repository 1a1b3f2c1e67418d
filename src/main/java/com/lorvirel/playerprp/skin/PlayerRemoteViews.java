/*
 * Builds a RemoteViews from a skin layout and fills it through setters that each target one view
 * id from viewIds; an id of 0 makes the setter do nothing, so one code path covers layouts that
 * lack some views. Flags kept by the superclass, such as noArt, noRatings, showShuffleRepeat,
 * tapArt and tapTitle, decide whether a view is hidden, shown or wired for clicks. Play, repeat
 * and star icons are either set as plain resources or decoded, composed with a mask bitmap, tinted
 * when skinColor differs from viewIds.customColor, and sent as bitmaps. Click setters attach
 * PendingIntents that open activities or send command actions to MediaPlaybackService, and
 * loadSkin returns the one RemoteViews holding all of these changes.
 */
package com.lorvirel.playerprp.skin;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import com.lorvirel.playerprp.MediaPlaybackService;
import com.lorvirel.playerprp.MediaPlaybackActivity;
import com.lorvirel.playerprp.MusicBrowserActivity;
import com.lorvirel.playerprp.RemoteViewsHelper;
import com.lorvirel.playerprp.artwork.BitmapHelper;
import com.lorvirel.playerprp.settings.PlayerProSettings;

public final class PlayerRemoteViews extends WidgetSkinHelper {

    /**
     * Field initializers run after the superclass constructor returns, so skinPackage and layoutId
     * here are the values that constructor stored; every setter below edits this single
     * RemoteViews.
     */
    private RemoteViews remoteViews = new RemoteViews(skinPackage, layoutId);

    /**
     * Passes the layout id and skin package to the superclass with fixed values for its remaining
     * parameters; the RemoteViews field then picks up the layout and package that constructor
     * stored.
     */
    public PlayerRemoteViews(Context context, int layoutId, String skinPackage) {
        super(context, layoutId, skinPackage, 0, true, false, false, true, true);
    }

    /**
     * Lets the superclass work out the layout and skin from the settings and cell count;
     * remoteViews is built afterwards from what it chose.
     */
    public PlayerRemoteViews(Context context, int resId, PlayerProSettings settings, int numCells) {
        super(context, resId, settings, numCells);
    }

    /**
     * From API 26 on, getForegroundService is used so the command can start the service while the
     * app is in the background, which requires the service to call startForeground promptly; older
     * versions use getService. Every caller passes request code 0, and the PendingIntents stay
     * separate because each intent carries a different action.
     */
    private PendingIntent makeServiceIntent(Intent intent) {
        PendingIntent result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            result = PendingIntent.getForegroundService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            result = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        }
        return result;
    }

    /**
     * Returns early for no-art layouts or a missing art id. With noArt set, the art view is hidden
     * and the bitmap is ignored; otherwise the bitmap is stored in the RemoteViews as given.
     */
    public void setAlbumArt(Bitmap bitmap) {
        if (usingNoArtLayout || viewIds.albumArtId == 0) return;
        if (!noArt) {
            remoteViews.setImageViewBitmap(viewIds.albumArtId, bitmap);
        } else {
            remoteViews.setViewVisibility(viewIds.albumArtId, View.GONE);
        }
    }

    /**
     * The error view is made visible on every call; no setter in this class hides it again.
     */
    public void setErrorText(CharSequence text) {
        if (viewIds.errorTextId != 0) {
            remoteViews.setViewVisibility(viewIds.errorTextId, View.VISIBLE);
            remoteViews.setTextViewText(viewIds.errorTextId, text);
        }
    }

    public void setPlaybackState(boolean isPlaying) {
        if (viewIds.playButtonId == 0) return;
        int baseIcon;
        int overlayIcon;
        // While playing, the button shows the pause pair, because a click sends togglepause; when
        // paused it shows the play pair.
        if (isPlaying) {
            baseIcon = viewIds.pauseDrawable;
            overlayIcon = viewIds.pauseFgDrawable;
        } else {
            baseIcon = viewIds.playDrawable;
            overlayIcon = viewIds.playFgDrawable;
        }
        Bitmap base;
        Bitmap overlay;
        Bitmap composed;
        // When skinColor differs from viewIds.customColor, both images are decoded and overlaid with a tint.
        // Otherwise, if there is no second image, the resource is set directly without decoding;
        // if there is one, a plain overlay is used.
        if (skinColor != viewIds.customColor) {
            base = decodeImage(baseIcon);
            overlay = decodeImage(overlayIcon);
            composed = BitmapHelper.overlayTinted(base, overlay, skinColor, false);
        } else if (overlayIcon == 0) {
            remoteViews.setImageViewResource(viewIds.playButtonId, baseIcon);
            return;
        } else {
            base = decodeImage(baseIcon);
            overlay = decodeImage(overlayIcon);
            composed = BitmapHelper.overlay(base, overlay);
        }
        // The decoded sources are recycled once composed; only the composed bitmap goes to the
        // RemoteViews. A missing overlay decodes to null, and overlay then returns base itself.
        if (composed != base) base.recycle();
        if (overlay != null) overlay.recycle();
        remoteViews.setImageViewBitmap(viewIds.playButtonId, composed);
    }

    /**
     * Returns the same instance on every call, carrying all changes made so far; setters called
     * afterwards keep modifying that instance.
     */
    @Override
    public RemoteViews loadSkin() {
        return remoteViews;
    }

    /**
     * Passes the alpha and the root view id on to RemoteViewsHelper.setDrawableTint; with a root
     * id of 0 nothing is applied.
     */
    public void setBackgroundAlpha(int alpha) {
        if (viewIds.rootId != 0) {
            RemoteViewsHelper.setDrawableTint(remoteViews, viewIds.rootId, alpha);
        }
    }

    @Override
    public void setTitle(CharSequence t) {
        if (viewIds.titleId != 0) {
            remoteViews.setTextViewText(viewIds.titleId, t);
        }
    }

    /**
     * clickable opens the player screen (MediaPlaybackActivity, by its action), otherwise
     * MusicBrowserActivity; both use request code 0.
     */
    public void setAlbumArtClickable(boolean clickable) {
        // With tapArt false or no art view this returns without touching clicks, so any click
        // bound earlier on this RemoteViews stays in place.
        if (!tapArt || viewIds.albumArtId == 0) return;
        PendingIntent pendingIntent;
        if (clickable) {
            Intent intent = new Intent(context, MediaPlaybackActivity.class);
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(viewIds.albumArtId, pendingIntent);
        } else {
            Intent intent = new Intent(context, MusicBrowserActivity.class);
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(viewIds.albumArtId, pendingIntent);
        }
    }

    /**
     * None of the setters in this class set a hidden text view visible again; setTrackNumber,
     * setTitle, setArtist and setAlbum only change text.
     */
    public void hideTrackNumber() {
        if (viewIds.trackNumberId != 0) {
            remoteViews.setViewVisibility(viewIds.trackNumberId, View.GONE);
        }
    }

    @Override
    public void setArtist(CharSequence artist) {
        if (viewIds.artistId != 0) {
            remoteViews.setTextViewText(viewIds.artistId, artist);
        }
    }

    /**
     * Same choice as setAlbumArtClickable, gated by tapTitle and bound to the title view: true
     * opens MediaPlaybackActivity, false MusicBrowserActivity.
     */
    public void setTitleClickable(boolean clickable) {
        if (!tapTitle || viewIds.titleId == 0) return;
        PendingIntent pendingIntent;
        if (clickable) {
            Intent intent = new Intent(context, MediaPlaybackActivity.class);
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(viewIds.titleId, pendingIntent);
        } else {
            Intent intent = new Intent(context, MusicBrowserActivity.class);
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(viewIds.titleId, pendingIntent);
        }
    }

    public void setRatingStars(int rating) {
        if (usingNoRatingsLayout || viewIds.ratingsId == 0) return;
        // When noRatings is true the container is set to GONE and the stars are left untouched.
        remoteViews.setViewVisibility(viewIds.ratingsId, noRatings ? View.GONE : View.VISIBLE);
        if (noRatings) return;
        // viewIds.ratingIds must hold at least five ids, because indexes 0 to 4 are written below.
        if (viewIds.ratingIds == null) return;
        // Out-of-range ratings are clamped: -2 becomes 0, giving five empty stars, and 9 becomes
        // 5, giving five full stars.
        if (rating < 0) {
            rating = 0;
        }
        if (rating > 5) {
            rating = 5;
        }
        // One mask, decoded once, is shared by the full and empty star; with no mask drawable the
        // stars are set as plain resources in the branch below.
        Bitmap mask = viewIds.ratingFgDrawable != 0 ? decodeImage(viewIds.ratingFgDrawable) : null;
        if (mask != null) {
            Bitmap fullStar = null, emptyStar = null;
            // Only the full star is tinted when skinColor differs from viewIds.customColor; the
            // empty star is always overlaid untinted. Each star is built once and reused for all
            // its slots.
            if (rating > 0) {
                Bitmap source = decodeImage(viewIds.ratingFullDrawable);
                if (skinColor != viewIds.customColor) {
                    fullStar = BitmapHelper.overlayTinted(source, mask, skinColor, false);
                } else {
                    fullStar = BitmapHelper.overlay(source, mask);
                }
                if (source != fullStar) source.recycle();
            }
            if (rating < 5) {
                Bitmap source = decodeImage(viewIds.ratingEmptyDrawable);
                emptyStar = BitmapHelper.overlay(source, mask);
                if (source != emptyStar) source.recycle();
            }
            // The mask is recycled only after both stars are composed, since each composition
            // reads it.
            mask.recycle();
            // Example: rating 3 gives slots 0-2 fullStar and slots 3-4 emptyStar. At 0 or 5 one
            // bitmap stays null, but then no slot reads it.
            for (int i = 0; i < rating; ++i) {
                remoteViews.setImageViewBitmap(viewIds.ratingIds[i], fullStar);
            }
            for (int i = rating; i < 5; ++i) {
                remoteViews.setImageViewBitmap(viewIds.ratingIds[i], emptyStar);
            }
        } else {
            for (int i = 0; i < rating; ++i) {
                remoteViews.setImageViewResource(viewIds.ratingIds[i], viewIds.ratingFullDrawable);
            }
            for (int i = rating; i < 5; ++i) {
                remoteViews.setImageViewResource(viewIds.ratingIds[i], viewIds.ratingEmptyDrawable);
            }
        }
    }

    public void hideTitle() {
        if (viewIds.titleId != 0) {
            remoteViews.setViewVisibility(viewIds.titleId, View.GONE);
        }
    }

    @Override
    public void setAlbum(CharSequence album) {
        if (viewIds.albumId != 0) {
            remoteViews.setTextViewText(viewIds.albumId, album);
        }
    }

    public void setShuffleState(int shuffleMode) {
        if (viewIds.shuffleButtonId != 0) {
            // showShuffleRepeat gates both visibility and icon. Mode 0 shows viewIds.shuffleDrawable; any other mode
            // shows viewIds.shufflePressedDrawable.
            if (showShuffleRepeat) {
                remoteViews.setViewVisibility(viewIds.shuffleButtonId, View.VISIBLE);
                if (shuffleMode == 0) {
                    remoteViews.setImageViewResource(viewIds.shuffleButtonId, viewIds.shuffleDrawable);
                } else {
                    remoteViews.setImageViewResource(viewIds.shuffleButtonId, viewIds.shufflePressedDrawable);
                }
            } else {
                remoteViews.setViewVisibility(viewIds.shuffleButtonId, View.GONE);
            }
        }
    }

    public void setTrackNumber(CharSequence t) {
        if (viewIds.trackNumberId != 0) {
            remoteViews.setTextViewText(viewIds.trackNumberId, t);
        }
    }

    public void hideAlbum() {
        if (viewIds.albumId != 0) {
            remoteViews.setViewVisibility(viewIds.albumId, View.GONE);
        }
    }

    public void setRepeatState(int repeatMode) {
        if (viewIds.repeatButtonId != 0) {
            if (showShuffleRepeat) {
                remoteViews.setViewVisibility(viewIds.repeatButtonId, View.VISIBLE);
                // Mode 2 uses viewIds.repeatPressedDrawable, mode 1 uses viewIds.repeatCurrentDrawable masked with viewIds.repeatCurrentFgDrawable, and any
                // other mode uses viewIds.repeatDrawable.
                if (repeatMode == 2) {
                    remoteViews.setImageViewResource(viewIds.repeatButtonId, viewIds.repeatPressedDrawable);
                } else if (repeatMode == 1) {
                    Bitmap mask = decodeImage(viewIds.repeatCurrentFgDrawable);
                    // If the mask cannot be decoded, the plain resource viewIds.repeatCurrentDrawable is shown instead
                    // of a composed bitmap.
                    if (mask != null) {
                        // As in setPlaybackState, a differing skinColor selects overlayTinted, but
                        // here its last argument is true where setPlaybackState passes false.
                        Bitmap combinedImage, repeatBase = decodeImage(viewIds.repeatCurrentDrawable);
                        if (skinColor != viewIds.customColor) {
                            combinedImage = BitmapHelper.overlayTinted(repeatBase, mask, skinColor, true);
                        } else {
                            combinedImage = BitmapHelper.overlay(repeatBase, mask);
                        }
                        // The base is recycled only when the helper returned a new bitmap; the
                        // mask is always recycled because only combinedImage goes to the
                        // RemoteViews.
                        if (repeatBase != combinedImage) repeatBase.recycle();
                        mask.recycle();
                        remoteViews.setImageViewBitmap(viewIds.repeatButtonId, combinedImage);
                    } else {
                        remoteViews.setImageViewResource(viewIds.repeatButtonId, viewIds.repeatCurrentDrawable);
                    }
                } else {
                    remoteViews.setImageViewResource(viewIds.repeatButtonId, viewIds.repeatDrawable);
                }
            } else {
                remoteViews.setViewVisibility(viewIds.repeatButtonId, View.GONE);
            }
        }
    }

    public void hideArtist() {
        if (viewIds.artistId != 0) {
            remoteViews.setViewVisibility(viewIds.artistId, View.GONE);
        }
    }

    /**
     * Unlike setRatingStars, this does not look at noRatings; it only hides the container, leaving
     * the star images as they were.
     */
    public void hideRatings() {
        if (!usingNoRatingsLayout && viewIds.ratingsId != 0) {
            remoteViews.setViewVisibility(viewIds.ratingsId, View.GONE);
        }
    }

    /**
     * Hides both buttons whatever showShuffleRepeat is; a later setShuffleState or setRepeatState
     * call with showShuffleRepeat true makes them visible again.
     */
    public void hideShuffleRepeat() {
        if (viewIds.shuffleButtonId != 0) {
            remoteViews.setViewVisibility(viewIds.shuffleButtonId, View.GONE);
        }
        if (viewIds.repeatButtonId != 0) {
            remoteViews.setViewVisibility(viewIds.repeatButtonId, View.GONE);
        }
    }

    public void hidePlayPause() {
        if (viewIds.playButtonId != 0) {
            remoteViews.setViewVisibility(viewIds.playButtonId, View.GONE);
        }
    }

    /**
     * The next icon is always set as a plain resource, with no mask or tint, unlike the play/pause
     * button.
     */
    public void setNextIcon() {
        if (viewIds.nextButtonId != 0) {
            remoteViews.setImageViewResource(viewIds.nextButtonId, viewIds.nextDrawable);
        }
    }

    public void hideNext() {
        if (viewIds.nextButtonId != 0) {
            remoteViews.setViewVisibility(viewIds.nextButtonId, View.GONE);
        }
    }

    public void setPrevIcon() {
        if (viewIds.prevButtonId != 0) {
            remoteViews.setImageViewResource(viewIds.prevButtonId, viewIds.prevDrawable);
        }
    }

    public void hidePrev() {
        if (viewIds.prevButtonId != 0) {
            remoteViews.setViewVisibility(viewIds.prevButtonId, View.GONE);
        }
    }

    public void hideAlbumArt() {
        if (!usingNoArtLayout && viewIds.albumArtId != 0) {
            remoteViews.setViewVisibility(viewIds.albumArtId, View.GONE);
        }
    }

    /**
     * Gated like setAlbumArt: with noArt the art view is hidden, otherwise
     * viewIds.unknownArtDrawable is set as a resource, replacing any bitmap set before.
     */
    public void setAlbumArtPlaceholder() {
        if (usingNoArtLayout || viewIds.albumArtId == 0) return;
        if (!noArt) {
            remoteViews.setImageViewResource(viewIds.albumArtId, viewIds.unknownArtDrawable);
        } else {
            remoteViews.setViewVisibility(viewIds.albumArtId, View.GONE);
        }
    }

    /**
     * Each click sends a service command intent addressed explicitly to MediaPlaybackService.
     * Nothing is bound when showShuffleRepeat is false.
     */
    public void setShuffleRepeatClicks() {
        if (!showShuffleRepeat) return;
        PendingIntent pendingIntent;
        // One explicit ComponentName is reused for both intents, so each command is delivered to
        // MediaPlaybackService itself.
        ComponentName serviceName = new ComponentName(context, MediaPlaybackService.class);
        if (viewIds.shuffleButtonId != 0) {
            Intent intent = new Intent("com.lorvirel.playerprp.musicservicecommand.shuffle");
            intent.setComponent(serviceName);
            pendingIntent = makeServiceIntent(intent);
            remoteViews.setOnClickPendingIntent(viewIds.shuffleButtonId, pendingIntent);
        }
        if (viewIds.repeatButtonId != 0) {
            Intent intent = new Intent("com.lorvirel.playerprp.musicservicecommand.repeat");
            intent.setComponent(serviceName);
            pendingIntent = makeServiceIntent(intent);
            remoteViews.setOnClickPendingIntent(viewIds.repeatButtonId, pendingIntent);
        }
    }

    /**
     * Star slot i sends the setrating action numbered i+1, so tapping the third star (index 2)
     * sends setrating3; indexes 0 to 4 are bound, as in setRatingStars.
     */
    public void setRatingClicks() {
        if (noRatings || viewIds.ratingIds == null) return;
        ComponentName serviceName = new ComponentName(context, MediaPlaybackService.class);
        Intent intent = new Intent("com.lorvirel.playerprp.musicservicecommand.setrating1");
        intent.setComponent(serviceName);
        PendingIntent pendingIntent = makeServiceIntent(intent);
        remoteViews.setOnClickPendingIntent(viewIds.ratingIds[0], pendingIntent);
        intent = new Intent("com.lorvirel.playerprp.musicservicecommand.setrating2");
        intent.setComponent(serviceName);
        pendingIntent = makeServiceIntent(intent);
        remoteViews.setOnClickPendingIntent(viewIds.ratingIds[1], pendingIntent);
        intent = new Intent("com.lorvirel.playerprp.musicservicecommand.setrating3");
        intent.setComponent(serviceName);
        pendingIntent = makeServiceIntent(intent);
        remoteViews.setOnClickPendingIntent(viewIds.ratingIds[2], pendingIntent);
        intent = new Intent("com.lorvirel.playerprp.musicservicecommand.setrating4");
        intent.setComponent(serviceName);
        pendingIntent = makeServiceIntent(intent);
        remoteViews.setOnClickPendingIntent(viewIds.ratingIds[3], pendingIntent);
        intent = new Intent("com.lorvirel.playerprp.musicservicecommand.setrating5");
        intent.setComponent(serviceName);
        pendingIntent = makeServiceIntent(intent);
        remoteViews.setOnClickPendingIntent(viewIds.ratingIds[4], pendingIntent);
    }

    /**
     * Unlike setShuffleRepeatClicks there is no visibility flag here; play/pause, next and
     * previous are each bound whenever their id is non-zero, to togglepause, next and previous.
     */
    public void setTransportClicks() {
        ComponentName serviceName = new ComponentName(context, MediaPlaybackService.class);
        PendingIntent pendingIntent;

        if (viewIds.playButtonId != 0) {
            Intent intent = new Intent("com.lorvirel.playerprp.musicservicecommand.togglepause");
            intent.setComponent(serviceName);
            pendingIntent = makeServiceIntent(intent);
            remoteViews.setOnClickPendingIntent(viewIds.playButtonId, pendingIntent);
        }
        if (viewIds.nextButtonId != 0) {
            Intent intent = new Intent("com.lorvirel.playerprp.musicservicecommand.next");
            intent.setComponent(serviceName);
            pendingIntent = makeServiceIntent(intent);
            remoteViews.setOnClickPendingIntent(viewIds.nextButtonId, pendingIntent);
        }
        if (viewIds.prevButtonId != 0) {
            Intent intent = new Intent("com.lorvirel.playerprp.musicservicecommand.previous");
            intent.setComponent(serviceName);
            pendingIntent = makeServiceIntent(intent);
            remoteViews.setOnClickPendingIntent(viewIds.prevButtonId, pendingIntent);
        }
    }
}
