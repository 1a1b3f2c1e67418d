/*
 * Applies background results to LockScreenActivity's views on the looper of the thread that built
 * it: a decoded wallpaper, clock ticks, a service-start error dialog, a fetched rating and loaded
 * artwork. The wallpaper and artwork cases each keep two bitmaps (bitmapOne/bitmapTwo,
 * currentArt/placeholderArt). This lets a TransitionDrawable cross-fade from the old image to the
 * new one, and it recycles only the bitmap two steps back.
 */
package com.lorvirel.playerprp.lockscreen;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;

import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.artwork.ArtworkItem;

final class LockScreenHandler extends Handler {

    final LockScreenActivity activity;

    LockScreenHandler(LockScreenActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        Resources resources = activity.getResources();
        switch (message.what) {
            // wallpaper decoded
            case 456788: {
                // While the activity retains its instance, the message is ignored and its bitmap
                // is left as is.
                if (!activity.retainingInstance) {
                    Bitmap couldBeWallpaper = (Bitmap) message.obj;
    
                    Bitmap newBackground = null;
                    if (couldBeWallpaper != null) {
                        // The decoded bitmap is preferred; the activity's wallpaperDrawable is the
                        // fallback when the message carried null.
                        newBackground = MusicUtils.setBlurredBackgroundWithGravity(activity.backgroundView, couldBeWallpaper, activity.blurBackground);
                    } else if (activity.wallpaperDrawable != null) {
                        newBackground = MusicUtils.createBitmapFromDrawable(activity.backgroundView, activity.wallpaperDrawable, activity.blurBackground);
                    }
    
                    if (newBackground != null) {
                        // savedBackground keeps the raw decoded bitmap, apart from the processed
                        // newBackground, and the previous raw one is recycled before it is
                        // replaced.
                        if (activity.savedBackground != null) {
                            activity.savedBackground.recycle();
                        }
                        activity.savedBackground = couldBeWallpaper;
                        // The first background is shown directly, with no cross-fade.
                        if (activity.bitmapOne == null) {
                            activity.bitmapOne = newBackground;
                            activity.backgroundView.setBackgroundDrawable(new BitmapDrawable(resources, activity.bitmapOne));
                        } else {
                            final TransitionDrawable tx = new TransitionDrawable(new Drawable[] { new BitmapDrawable(resources, activity.bitmapOne), new BitmapDrawable(resources, newBackground) });
                            tx.setCallback(activity.backgroundView);
                            tx.setCrossFadeEnabled(true);
                            tx.setDither(true);
                            activity.backgroundView.setBackgroundDrawable(tx);
                            tx.startTransition(175);
                            // The new transition draws bitmapOne and newBackground, so the older
                            // bitmapTwo can be recycled before the shift; after backgrounds A, B
                            // and C, bitmapOne is C, bitmapTwo is B, and A is recycled.
                            if (activity.bitmapTwo != null) {
                                activity.bitmapTwo.recycle();
                            }
                            activity.bitmapTwo = activity.bitmapOne;
                            activity.bitmapOne = newBackground;
                        }
                    } else {
                        // No background could be built, so the decoded bitmap is recycled instead
                        // of being kept.
                        if (couldBeWallpaper != null) {
                            couldBeWallpaper.recycle();
                        }
                    }
                }
                break;
            }
            // refresh the clock
            case 3: {
                activity.updateClock();
                break;
            }
            // service could not be started
            case 1: {
                // The dialog cannot be cancelled; its only button closes the lock screen through
                // RetryDialogClickListener.
                AlertDialog.Builder d = new AlertDialog.Builder(activity);
                d.setTitle(R.string.service_start_error_title);
                d.setMessage(R.string.service_start_error_msg);
                d.setPositiveButton(R.string.service_start_error_button, new RetryDialogClickListener(this));
                d.setCancelable(false);
                d.show();
                break;
            }
            // rating fetched
            case 2: {
                // RatingFetchRunnable boxes the rating as an Integer in message.obj.
                int rating = (Integer) message.obj;
                activity.ratingBar.setRating(rating);
                break;
            }
            // artwork loaded
            case 521452: {
                ArtworkItem loaded = (ArtworkItem) message.obj;
                Bitmap newArt = loaded.bitmap;
                if (newArt != null) {
                    // The first artwork is shown directly, with no cross-fade.
                    if (activity.currentArt == null) {
                        activity.currentArt = newArt;
                        activity.albumArtView.setImageBitmap(activity.currentArt);
                        activity.albumArtView.getDrawable().setDither(true);
                    } else {
                        if (activity.artistArtWorker == null) {
                            int width = newArt.getWidth();
                            int height = newArt.getHeight();
                            // cropCenter gets the new art's width and height. A null result falls
                            // back to the uncropped old art, and a different result replaces
                            // currentArt after the old one is recycled.
                            Bitmap cropped = MusicUtils.cropCenter(activity.currentArt, width, height);

                            if (cropped == null) {
                                cropped = activity.currentArt;
                            }
                            if (cropped != activity.currentArt) {
                                activity.currentArt.recycle();
                                activity.currentArt = cropped;
                            }

                            final TransitionDrawable crossFade = new TransitionDrawable(new Drawable[] { new BitmapDrawable(resources, cropped), new BitmapDrawable(resources, newArt) });
                            crossFade.setCallback(activity.albumArtView);
                            crossFade.setCrossFadeEnabled(true);
                            crossFade.setDither(true);
                            activity.albumArtView.setImageDrawable(crossFade);
                            crossFade.startTransition(175);

                            // placeholderArt keeps the art the cross-fade starts from alive, and
                            // the art before it is recycled.
                            if (activity.placeholderArt != null) {
                                activity.placeholderArt.recycle();
                            }
                            activity.placeholderArt = activity.currentArt;
                            activity.currentArt = newArt;
                        } else {
                            // With an artistArtWorker present, the new art replaces the old at
                            // once, and the old bitmap is recycled.
                            activity.albumArtView.setImageBitmap(newArt);
                            activity.albumArtView.getDrawable().setDither(true);
                            if (activity.currentArt != null) {
                                activity.currentArt.recycle();
                            }
                            activity.currentArt = newArt;
                        }
                    }
                }
                break;
            }
        }
    }

}
