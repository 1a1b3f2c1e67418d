package com.lorvirel.playerprp.skin;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import com.lorvirel.playerprp.MediaPlaybackActivity;
import com.lorvirel.playerprp.MediaPlaybackService;
import com.lorvirel.playerprp.MusicBrowserActivity;
import com.lorvirel.playerprp.RemoteViewsHelper;
import com.lorvirel.playerprp.artwork.BitmapHelper;
import com.lorvirel.playerprp.settings.PlayerProSettings;

/**
 * Fills one RemoteViews for a widget skin. Every setter checks its view id first and does nothing
 * when the id is 0.
 */
public final class PlayerRemoteViews extends WidgetSkinHelper {

    /**
     * Field initializers run after the superclass constructor, so skinPackage and layoutId must
     * already be set by WidgetSkinHelper. Every setter writes into this one instance, and loadSkin
     * returns it.
     */
    private RemoteViews remoteViews = new RemoteViews(skinPackage, layoutId);

    public PlayerRemoteViews(Context context, int layoutId, String skinPackage) {
        super(context, layoutId, skinPackage, 0, true, false, false, true, true);
    }

    public PlayerRemoteViews(Context context, int resId, PlayerProSettings settings, int numCells) {
        super(context, resId, settings, numCells);
    }

    /**
     * From Android O on, getForegroundService is used; older versions use getService. All callers
     * pass request code 0, so their PendingIntents stay distinct only because each intent carries
     * a different action.
     */
    private PendingIntent makeServiceIntent(Intent intent) {
        PendingIntent result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            result = PendingIntent.getForegroundService(context, 0, intent, 0);
        } else {
            result = PendingIntent.getService(context, 0, intent, 0);
        }
        return result;
    }

    @Override
    public void setAlbumArt(Bitmap bitmap) {
        // No-art layouts and a 0 id are skipped. With noArt set the view is hidden rather than
        // given the bitmap.
        if (usingNoArtLayout || viewIds.j == 0) return;
        if (!noArt) {
            remoteViews.setImageViewBitmap(viewIds.j, bitmap);
        } else {
            remoteViews.setViewVisibility(viewIds.j, View.GONE);
        }
    }

    @Override
    public void setTrackInfo(CharSequence text) {
        if (viewIds.n != 0) {
            remoteViews.setViewVisibility(viewIds.n, View.VISIBLE);
            remoteViews.setTextViewText(viewIds.n, text);
        }
    }

    @Override
    public void setPlaybackState(boolean isPlaying) {
        if (viewIds.g == 0) return;
        int resourceId1;
        int resourceId2;
        if (isPlaying) {
            resourceId1 = viewIds.x;
            resourceId2 = viewIds.y;
        } else {
            resourceId1 = viewIds.v;
            resourceId2 = viewIds.w;
        }
        Bitmap srcBitmap1;
        Bitmap srcBitmap2;
        Bitmap composed;
        // When fontSize differs from viewIds.F, both images are decoded and overlaid with a tint.
        // Otherwise, if there is no second image, the resource is set directly without decoding;
        // if there is one, a plain overlay is used.
        if (fontSize != viewIds.F) {
            srcBitmap1 = decodeImage(resourceId1);
            srcBitmap2 = decodeImage(resourceId2);
            composed = BitmapHelper.overlayTinted(srcBitmap1, srcBitmap2, fontSize, false);
        } else if (resourceId2 == 0) {
            remoteViews.setImageViewResource(viewIds.g, resourceId1);
            return;
        } else {
            srcBitmap1 = decodeImage(resourceId1);
            srcBitmap2 = decodeImage(resourceId2);
            composed = BitmapHelper.overlay(srcBitmap1, srcBitmap2);
        }
        // The decoded sources are recycled once composed; only the composed bitmap goes to the
        // RemoteViews.
        srcBitmap1.recycle();
        srcBitmap2.recycle();
        remoteViews.setImageViewBitmap(viewIds.g, composed);
    }

    @Override
    public RemoteViews loadSkin() {
        return remoteViews;
    }

    @Override
    public void setRating(int rating) {
        if (viewIds.o != 0) {
            RemoteViewsHelper.setDrawableTint(remoteViews, viewIds.o, rating);
        }
    }

    @Override
    public void setTitle(CharSequence t) {
        if (viewIds.a != 0) {
            remoteViews.setTextViewText(viewIds.a, t);
        }
    }

    /**
     * clickable opens MediaPlaybackActivity, otherwise MusicBrowserActivity; both use request code
     * 0 and flags 0.
     */
    @Override
    public void setAlbumArtClickable(boolean clickable) {
        if (!showPlayPause || viewIds.j == 0) return;
        PendingIntent pendingIntent;
        if (clickable) {
            Intent intent = new Intent(context, MediaPlaybackActivity.class);
            pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
            remoteViews.setOnClickPendingIntent(viewIds.j, pendingIntent);
        } else {
            Intent intent = new Intent(context, MusicBrowserActivity.class);
            pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
            remoteViews.setOnClickPendingIntent(viewIds.j, pendingIntent);
        }
    }

    @Override
    public void hideNowPlayingArtist() {
        if (viewIds.d != 0) {
            remoteViews.setViewVisibility(viewIds.d, View.GONE);
        }
    }

    @Override
    public void setArtist(CharSequence artist) {
        if (viewIds.b != 0) {
            remoteViews.setTextViewText(viewIds.b, artist);
        }
    }

    @Override
    public void setArtistClickable(boolean clickable) {
        if (!showShuffleRepeat || viewIds.a == 0) return;
        PendingIntent pendingIntent;
        if (clickable) {
            Intent intent = new Intent(context, MediaPlaybackActivity.class);
            pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
            remoteViews.setOnClickPendingIntent(viewIds.a, pendingIntent);
        } else {
            Intent intent = new Intent(context, MusicBrowserActivity.class);
            pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
            remoteViews.setOnClickPendingIntent(viewIds.a, pendingIntent);
        }
    }

    @Override
    public void setRatingStars(int rating) {
        if (usingNoRatingsLayout || viewIds.l == 0) return;
        // When showRatings is true the container is set to GONE and the stars are left untouched.
        remoteViews.setViewVisibility(viewIds.l, showRatings ? View.GONE : View.VISIBLE);
        if (showRatings) return;
        // viewIds.m must hold at least five ids, because indexes 0 to 4 are written below.
        if (viewIds.m == null) return;
        // Clamp to 0..5, e.g. 7 becomes 5 and -1 becomes 0.
        if (rating < 0) {
            rating = 0;
        }
        if (rating > 5) {
            rating = 5;
        }
        // With a mask, each star image is composed once and reused for every slot. Without a mask,
        // the resource ids are set directly.
        Bitmap mask = viewIds.D != 0 ? decodeImage(viewIds.D) : null;
        if (mask != null) {
            Bitmap srcBitmap1 = null, srcBitmap2 = null;
            if (rating > 0) {
                Bitmap source = decodeImage(viewIds.B);
                if (fontSize != viewIds.F) {
                    srcBitmap1 = BitmapHelper.overlayTinted(source, mask, fontSize, false);
                } else {
                    srcBitmap1 = BitmapHelper.overlay(source, mask);
                }
                // The source is recycled only when overlay returned a different bitmap, so the
                // result is never recycled.
                if (source != srcBitmap1) source.recycle();
            }
            if (rating < 5) {
                Bitmap source = decodeImage(viewIds.C);
                srcBitmap2 = BitmapHelper.overlay(source, mask);
                if (source != srcBitmap2) source.recycle();
            }
            mask.recycle();
            // Example: rating 3 gives slots 0-2 srcBitmap1 and slots 3-4 srcBitmap2. At 0 or 5 one
            // bitmap stays null, but then no slot reads it.
            for (int i = 0; i < rating; ++i) {
                remoteViews.setImageViewBitmap(viewIds.m[i], srcBitmap1);
            }
            for (int i = rating; i < 5; ++i) {
                remoteViews.setImageViewBitmap(viewIds.m[i], srcBitmap2);
            }
        } else {
            for (int i = 0; i < rating; ++i) {
                remoteViews.setImageViewResource(viewIds.m[i], viewIds.B);
            }
            for (int i = rating; i < 5; ++i) {
                remoteViews.setImageViewResource(viewIds.m[i], viewIds.C);
            }
        }
    }

    @Override
    public void hideTitle() {
        if (viewIds.a != 0) {
            remoteViews.setViewVisibility(viewIds.a, View.GONE);
        }
    }

    @Override
    public void setAlbum(CharSequence album) {
        if (viewIds.c != 0) {
            remoteViews.setTextViewText(viewIds.c, album);
        }
    }

    @Override
    public void setShuffleState(int shuffleMode) {
        if (viewIds.e != 0) {
            // showTitles gates both visibility and icon. Mode 0 shows viewIds.p; any other mode
            // shows viewIds.q.
            if (showTitles) {
                remoteViews.setViewVisibility(viewIds.e, View.VISIBLE);
                if (shuffleMode == 0) {
                    remoteViews.setImageViewResource(viewIds.e, viewIds.p);
                } else {
                    remoteViews.setImageViewResource(viewIds.e, viewIds.q);
                }
            } else {
                remoteViews.setViewVisibility(viewIds.e, View.GONE);
            }
        }
    }

    @Override
    public void setTrackNumber(CharSequence t) {
        if (viewIds.d != 0) {
            remoteViews.setTextViewText(viewIds.d, t);
        }
    }

    @Override
    public void hideArtist() {
        if (viewIds.c != 0) {
            remoteViews.setViewVisibility(viewIds.c, View.GONE);
        }
    }

    @Override
    public void setRepeatState(int repeatMode) {
        if (viewIds.f != 0) {
            if (showTitles) {
                remoteViews.setViewVisibility(viewIds.f, View.VISIBLE);
                // Mode 2 uses viewIds.s, mode 1 uses viewIds.t masked with viewIds.u, and any
                // other mode uses viewIds.r.
                if (repeatMode == 2) {
                    remoteViews.setImageViewResource(viewIds.f, viewIds.s);
                } else if (repeatMode == 1) {
                    Bitmap mask = decodeImage(viewIds.u);
                    // If the mask cannot be decoded, the plain resource viewIds.t is shown instead
                    // of a composed bitmap.
                    if (mask != null) {
                        Bitmap srcBitmap1, srcBitmap2 = decodeImage(viewIds.t);
                        if (fontSize != viewIds.F) {
                            srcBitmap1 = BitmapHelper.overlayTinted(srcBitmap2, mask, fontSize, true);
                        } else {
                            srcBitmap1 = BitmapHelper.overlay(srcBitmap2, mask);
                        }
                        // The source is recycled only when it is not the returned bitmap itself.
                        if (srcBitmap2 != srcBitmap1) srcBitmap2.recycle();
                        mask.recycle();
                        remoteViews.setImageViewBitmap(viewIds.f, srcBitmap1);
                    } else {
                        remoteViews.setImageViewResource(viewIds.f, viewIds.t);
                    }
                } else {
                    remoteViews.setImageViewResource(viewIds.f, viewIds.r);
                }
            } else {
                remoteViews.setViewVisibility(viewIds.f, View.GONE);
            }
        }
    }

    @Override
    public void hideArtistRow() {
        if (viewIds.b != 0) {
            remoteViews.setViewVisibility(viewIds.b, View.GONE);
        }
    }

    @Override
    public void hideRatings() {
        if (!usingNoRatingsLayout && viewIds.l != 0) {
            remoteViews.setViewVisibility(viewIds.l, View.GONE);
        }
    }

    @Override
    public void hideShuffleRepeat() {
        if (viewIds.e != 0) {
            remoteViews.setViewVisibility(viewIds.e, View.GONE);
        }
        if (viewIds.f != 0) {
            remoteViews.setViewVisibility(viewIds.f, View.GONE);
        }
    }

    @Override
    public void hidePlayPause() {
        if (viewIds.g != 0) {
            remoteViews.setViewVisibility(viewIds.g, View.GONE);
        }
    }

    @Override
    public void setPrevIcon() {
        if (viewIds.h != 0) {
            remoteViews.setImageViewResource(viewIds.h, viewIds.z);
        }
    }

    @Override
    public void hidePrev() {
        if (viewIds.h != 0) {
            remoteViews.setViewVisibility(viewIds.h, View.GONE);
        }
    }

    @Override
    public void setNextIcon() {
        if (viewIds.i != 0) {
            remoteViews.setImageViewResource(viewIds.i, viewIds.A);
        }
    }

    @Override
    public void hideNext() {
        if (viewIds.i != 0) {
            remoteViews.setViewVisibility(viewIds.i, View.GONE);
        }
    }

    @Override
    public void hideAlbumArt() {
        if (!usingNoArtLayout && viewIds.j != 0) {
            remoteViews.setViewVisibility(viewIds.j, View.GONE);
        }
    }

    @Override
    public void setAlbumArtPlaceholder() {
        if (usingNoArtLayout || viewIds.j == 0) return;
        if (!noArt) {
            remoteViews.setImageViewResource(viewIds.j, viewIds.E);
        } else {
            remoteViews.setViewVisibility(viewIds.j, View.GONE);
        }
    }

    /**
     * Each click sends a service command intent addressed explicitly to MediaPlaybackService.
     * Nothing is bound when showTitles is false.
     */
    @Override
    public void setShuffleRepeatClicks() {
        if (!showTitles) return;
        PendingIntent pendingIntent;
        ComponentName serviceName = new ComponentName(context, MediaPlaybackService.class);
        if (viewIds.e != 0) {
            Intent intent = new Intent("com.lorvirel.playerprp.musicservicecommand.shuffle");
            intent.setComponent(serviceName);
            pendingIntent = makeServiceIntent(intent);
            remoteViews.setOnClickPendingIntent(viewIds.e, pendingIntent);
        }
        if (viewIds.f != 0) {
            Intent intent = new Intent("com.lorvirel.playerprp.musicservicecommand.repeat");
            intent.setComponent(serviceName);
            pendingIntent = makeServiceIntent(intent);
            remoteViews.setOnClickPendingIntent(viewIds.f, pendingIntent);
        }
    }

    @Override
    public void setRatingClicks() {
        // Five separate actions, setrating1 to setrating5, are bound to m[0] to m[4]. Because all
        // share request code 0, distinct actions keep the PendingIntents apart.
        if (showRatings || viewIds.m == null) return;
        ComponentName serviceName = new ComponentName(context, MediaPlaybackService.class);
        Intent intent = new Intent("com.lorvirel.playerprp.musicservicecommand.setrating1");
        intent.setComponent(serviceName);
        PendingIntent pendingIntent = makeServiceIntent(intent);
        remoteViews.setOnClickPendingIntent(viewIds.m[0], pendingIntent);
        intent = new Intent("com.lorvirel.playerprp.musicservicecommand.setrating2");
        intent.setComponent(serviceName);
        pendingIntent = makeServiceIntent(intent);
        remoteViews.setOnClickPendingIntent(viewIds.m[1], pendingIntent);
        intent = new Intent("com.lorvirel.playerprp.musicservicecommand.setrating3");
        intent.setComponent(serviceName);
        pendingIntent = makeServiceIntent(intent);
        remoteViews.setOnClickPendingIntent(viewIds.m[2], pendingIntent);
        intent = new Intent("com.lorvirel.playerprp.musicservicecommand.setrating4");
        intent.setComponent(serviceName);
        pendingIntent = makeServiceIntent(intent);
        remoteViews.setOnClickPendingIntent(viewIds.m[3], pendingIntent);
        intent = new Intent("com.lorvirel.playerprp.musicservicecommand.setrating5");
        intent.setComponent(serviceName);
        pendingIntent = makeServiceIntent(intent);
        remoteViews.setOnClickPendingIntent(viewIds.m[4], pendingIntent);
    }

    /**
     * Each control whose id is nonzero gets its own service command action; a 0 id leaves that
     * control unbound.
     */
    @Override
    public void setTransportClicks() {
        ComponentName serviceName = new ComponentName(context, MediaPlaybackService.class);
        PendingIntent pendingIntent;

        if (viewIds.g != 0) {
            Intent intent = new Intent("com.lorvirel.playerprp.musicservicecommand.togglepause");
            intent.setComponent(serviceName);
            pendingIntent = makeServiceIntent(intent);
            remoteViews.setOnClickPendingIntent(viewIds.g, pendingIntent);
        }
        if (viewIds.h != 0) {
            Intent intent = new Intent("com.lorvirel.playerprp.musicservicecommand.next");
            intent.setComponent(serviceName);
            pendingIntent = makeServiceIntent(intent);
            remoteViews.setOnClickPendingIntent(viewIds.h, pendingIntent);
        }
        if (viewIds.i != 0) {
            Intent intent = new Intent("com.lorvirel.playerprp.musicservicecommand.previous");
            intent.setComponent(serviceName);
            pendingIntent = makeServiceIntent(intent);
            remoteViews.setOnClickPendingIntent(viewIds.i, pendingIntent);
        }
    }
}
