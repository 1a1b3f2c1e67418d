/*
 * Renders a playback widget skin by inflating the skin layout once in the constructor, then
 * letting each setter find a child of that single tree by an id from viewIds and update its text,
 * image, visibility or click listener. An id of 0, or an id the layout lacks, makes the setter
 * skip that view. loadSkin hands back the same tree, so setters change what it shows whether they
 * run before or after it. Button and star setters read state from the IPlaybackService where
 * needed and attach listeners bound to that player and ResultCallback. Rating, repeat-current and
 * play/pause icons are built from decoded bitmaps, tinted when skinColor differs from
 * viewIds.customColor.
 */
package com.lorvirel.playerprp.skin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvirel.playerprp.IPlaybackService;
import com.lorvirel.playerprp.ResultCallback;
import com.lorvirel.playerprp.artwork.BitmapHelper;

public final class WidgetSkinHelper2 extends AlbumArtFetcher {

    public WidgetSkinHelper2(Context context, int widgetType, String skinName, int skinColor, boolean showShuffleRepeat, boolean noArt,
            boolean noRatings, boolean tapArt, boolean tapTitle) {
        super(context, widgetType, skinName, skinColor, showShuffleRepeat, noArt, noRatings, tapArt, tapTitle);
        
        // Inflation uses skinContext rather than the context argument and passes a null parent, so
        // rootView is a detached tree held only by this helper.
        LayoutInflater inflater = (LayoutInflater) skinContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(layoutId, null);
    }
    
    /**
     * The one view tree that every setter edits and loadSkin returns; repeated setter calls
     * overwrite earlier state in it rather than building new views.
     */
    private View rootView;

    /**
     * Draws a star row for a rating of 0 to 5 and rebinds all five stars, each to a listener whose
     * rating is its 1-based position, so tapping the third star sends 3.
     */
    @Override
    public final void setRating(int rating, IPlaybackService player,
            ResultCallback resultCallback) {
        // With the no-ratings layout or no ratings container, nothing changes, not even the
        // container's visibility.
        if (usingNoRatingsLayout || this.viewIds.ratingsId == 0) {
            return;
        }
        
        // The container is GONE when noRatings is true and VISIBLE otherwise; the star update
        // below runs only in the visible case.
        int visibility = noRatings ? View.GONE : View.VISIBLE;
        View container = rootView.findViewById(viewIds.ratingsId);
        if (container != null) {
            container.setVisibility(visibility);
        }

        // ratingIds is indexed from 0 to 4 below, so it must hold at least five entries.
        if (noRatings || viewIds.ratingIds == null) {
            return;
        }
    
        // Clamped to the range 0 to 5: for example -2 becomes 0 and 7 becomes 5, so the loops
        // never index past the fifth star.
        if (rating >= 0) {
        } else {
            rating = 0;
        }
        if (rating <= 5) {
        } else {
            rating = 5;
        }
        // Star images are composited onto the rating background when one is available.
        Bitmap ratingImage = this.decodeImage(viewIds.ratingFgDrawable);
        
        // A null background selects the else branch, which sets plain drawable resources instead
        // of composites.
        if (ratingImage != null) {
            Bitmap fullStarCombined = null;
            Bitmap emptyStarCombined = null;
            
            // Only the composites actually shown are built: a rating of 0 needs no full star and a
            // rating of 5 needs no empty star, so one combined bitmap may stay null.
            if (rating > 0) {
                Bitmap fullStar = this.decodeImage(viewIds.ratingFullDrawable);
                // Tinting applies only when skinColor differs from viewIds.customColor.
                if (skinColor != viewIds.customColor) {
                    fullStarCombined = BitmapHelper.overlayTinted(
                            fullStar, ratingImage, skinColor, false);
                } else {
                    fullStarCombined = BitmapHelper.overlay(fullStar,
                            ratingImage);
                }
                // The source is recycled only if the helper returned a different bitmap; recycling
                // the returned object itself would blank the image about to be shown.
                if (fullStar != fullStarCombined) {
                    fullStar.recycle();
                }
            }
            if (rating < 5) {
                Bitmap emptyStar = decodeImage(viewIds.ratingEmptyDrawable);
                emptyStarCombined = BitmapHelper
                        .overlay(emptyStar, ratingImage);
                if (emptyStar != emptyStarCombined) {
                    emptyStar.recycle();
                }
            }
            // The background is recycled only after both composites have been built from it.
            ratingImage.recycle();
            
            // i carries over between the loops: for rating 3, stars 0 to 2 get the full image with
            // ratings 1 to 3, and stars 3 and 4 get the empty image with ratings 4 and 5.
            int i;
            for (i = 0; i < rating; i++) {
                ImageView itemView = (ImageView)rootView.findViewById(viewIds.ratingIds[i]);
                if (itemView != null) {
                    // Every full star view shares this one Bitmap instance, as the empty stars
                    // share theirs.
                    itemView.setImageBitmap(fullStarCombined);
                    itemView.setOnClickListener(new RatingStarListenerA(this, player, i + 1, resultCallback));
                }
            }
            
            for (; i < 5; ++i) {
                ImageView itemView = (ImageView)rootView.findViewById(viewIds.ratingIds[i]);
                if (itemView != null) {
                    itemView.setImageBitmap(emptyStarCombined);
                    itemView.setOnClickListener(new RatingStarListenerB(this, player, i + 1, resultCallback));
                }
            }
        } else {
            // Same fill order and 1-based numbering as above, but each view loads the drawable
            // resource itself.
            int i;
            for (i = 0; i < rating; i++) {
                ImageView itemView = (ImageView)rootView.findViewById(viewIds.ratingIds[i]);
                if (itemView != null) {
                    itemView.setImageResource(viewIds.ratingFullDrawable);
                    itemView.setOnClickListener(new RatingStarListenerC(this, player, i + 1, resultCallback));
                }
            }

            for (; i < 5; i++) {
                ImageView itemView = (ImageView)rootView.findViewById(viewIds.ratingIds[i]);
                if (itemView != null) {
                    itemView.setImageResource(viewIds.ratingEmptyDrawable);
                    itemView.setOnClickListener(new RatingStarListenerD(this, player, i + 1, resultCallback));
                }
            }
        }
    }

    /**
     * Shows the given bitmap as passed; if the id is 0 or the view is missing, the old image
     * stays.
     */
    @Override
    public final void setArtwork(Bitmap artwork) {
        if (viewIds.albumArtId != 0) {
            ImageView itemView = (ImageView)rootView.findViewById(viewIds.albumArtId);
            if (itemView != null) {
                itemView.setImageBitmap(artwork);
            }
        }
    }

    /**
     * The icon is swapped only when nextDrawable is set, but the listener is attached even when it
     * is 0, leaving the layout's own icon.
     */
    @Override
    public final void setNextButton(IPlaybackService player) {
        if (viewIds.nextButtonId != 0) {
            ImageView button = (ImageView)rootView.findViewById(viewIds.nextButtonId);
            if (button != null) {
                if (viewIds.nextDrawable != 0) {
                    button.setImageResource(viewIds.nextDrawable);
                }
                
                button.setOnClickListener(new ServiceActionClickListener(this, player));
            }
        }
    }

    /**
     * When shown, the button gets RepeatToggleListener, which flips shuffle on click; when hidden
     * it turns INVISIBLE, still taking its space, and any listener set earlier stays on it.
     */
    @Override
    public final void setShuffleButton(IPlaybackService player, ResultCallback resultCallback) {
        // Drives the shuffle button from the player's shuffle mode.
        if (viewIds.shuffleButtonId != 0) {
            ImageView button = (ImageView)rootView.findViewById(viewIds.shuffleButtonId);
            if (button != null) {
                if (showShuffleRepeat) {
                    button.setVisibility(View.VISIBLE);
    
                    // If the remote call fails, shuffleMode stays 0 and the off icon is shown.
                    int shuffleMode = 0;
                    int resId;
                    try {
                        shuffleMode = player.getShuffleMode();
                    } catch (RemoteException e) {
                    }
                    // Any non-zero mode shows the pressed icon.
                    if (shuffleMode == 0) {
                        resId = viewIds.shuffleDrawable;
                    } else {
                        resId = viewIds.shufflePressedDrawable;
                    }
                    button
                            .setImageResource(resId);
                    // The listener is attached even when the mode read failed above.
                    button.setOnClickListener(new RepeatToggleListener(this, player, resultCallback));
                } else {
                    button.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Writes the title into the titleId view; an id of 0 or a missing view leaves the text
     * unchanged.
     */
    @Override
    public final void setTitle(CharSequence title) {
        if (viewIds.titleId != 0) {
            TextView itemView = (TextView)rootView.findViewById(viewIds.titleId);
            if (itemView != null) {
                itemView.setText(title);
            }
        }
    }

    /**
     * A hidden subtitle uses INVISIBLE, so the albumId view still takes its space in the layout.
     */
    @Override
    public final void setSubtitleVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.INVISIBLE;
        if (viewIds.albumId != 0) {
            TextView itemView = (TextView)rootView.findViewById(viewIds.albumId);
            if (itemView != null) {
                itemView.setVisibility(visibility);
            }
        }
    }

    /**
     * Returns the same rootView on every call, never a fresh inflation.
     */
    @Override
    public final View loadSkin() {
        return rootView;
    }

    /**
     * Applies alpha, on the Drawable scale of 0 to 255, to the rootId view's background; a view
     * without a background is skipped.
     */
    @Override
    public final void setBackgroundAlpha(int alpha) {
        if (viewIds.rootId != 0) {
            View container = rootView.findViewById(viewIds.rootId);
            if (container != null) {
                Drawable drawable = container.getBackground();
                if (drawable != null) {
                    drawable.setAlpha(alpha);
                }
            }
        }
    }

    /**
     * Same pattern as setNextButton: RestartOrPrevClickListener is attached even when prevDrawable
     * is 0.
     */
    @Override
    public final void setPreviousButton(IPlaybackService player) {
        if (viewIds.prevButtonId != 0) {
            ImageView button = (ImageView)rootView.findViewById(viewIds.prevButtonId);
            if (button != null) {
                if (viewIds.prevDrawable != 0) {
                    button.setImageResource(viewIds.prevDrawable);
                }
                button.setOnClickListener(new RestartOrPrevClickListener(this, player));
            }
        }
    }

    @Override
    public final void setRepeatButton(IPlaybackService player, ResultCallback resultCallback) {
        // Drives the repeat button from the repeat mode: 2 (all) shows the pressed icon, 1 (current)
        // a composite, anything else the plain icon. A failed remote call leaves the mode at 0.
        if (viewIds.repeatButtonId != 0) {
            ImageView button = (ImageView)rootView.findViewById(viewIds.repeatButtonId);
            if (button != null) {
                if (showShuffleRepeat) {
                    button.setVisibility(View.VISIBLE);
                    int repeatMode = 0;
                    try {
                        repeatMode = player.getRepeatMode();
                    } catch (RemoteException e) {
                    }
        
                    if (repeatMode == 2) {
                        button.setImageResource(viewIds.repeatPressedDrawable);
                    } else if (repeatMode == 1) {
                        // A composite is built only when the foreground decodes; otherwise the
                        // plain repeatCurrentDrawable resource is shown.
                        Bitmap overlay = decodeImage(viewIds.repeatCurrentFgDrawable);
                        if (overlay != null) {
                            Bitmap repeatBase = decodeImage(viewIds.repeatCurrentDrawable);
                            Bitmap combinedImage;
                            // The tinted call passes true as its last argument here, where the
                            // star and play/pause icons pass false.
                            if (skinColor != viewIds.customColor) {
                                combinedImage = BitmapHelper
                                        .overlayTinted(repeatBase,
                                                overlay, skinColor, true);
                            } else {
                                combinedImage = BitmapHelper
                                        .overlay(repeatBase,
                                                overlay);
                            }
                            // As with the stars, the base is recycled only when the helper
                            // returned a new bitmap.
                            if (repeatBase != combinedImage) {
                                repeatBase.recycle();
                            }
                            overlay.recycle();
                            button.setImageBitmap(combinedImage);
                        } else {
                            button.setImageResource(viewIds.repeatCurrentDrawable);
                        }
                    } else {
                        button.setImageResource(viewIds.repeatDrawable);
                    }
                    // The listener is attached for every mode, including after a failed mode read.
                    button.setOnClickListener(new RepeatButtonListener(this, player, resultCallback));
                } else {
                    button.setVisibility(View.INVISIBLE);                    
                }
            }
        }
    }

    /**
     * Writes the artist into the artistId view, the same view setArtistVisible shows or hides.
     */
    @Override
    public final void setArtist(CharSequence artist) {
        if (viewIds.artistId != 0) {
            TextView itemView = (TextView)rootView.findViewById(viewIds.artistId);
            if (itemView != null) {
                itemView.setText(artist);
            }
        }
    }

    @Override
    public final void setArtistVisible(boolean visible) {
        // A hidden artist uses INVISIBLE, so its view keeps its space.
        int visibility = visible ? View.VISIBLE : View.INVISIBLE;
        if (viewIds.artistId != 0) {
            TextView itemView = (TextView)rootView.findViewById(viewIds.artistId);
            if (itemView != null) {
                itemView.setVisibility(visibility);
            }
        }
    }

    /**
     * Replaces any bitmap set by setArtwork with the unknownArtDrawable resource.
     */
    @Override
    public final void setDefaultArtwork() {
        if (viewIds.albumArtId != 0) {
            ImageView itemview = (ImageView)rootView.findViewById(viewIds.albumArtId);
            if (itemview != null) {
                itemview.setImageResource(viewIds.unknownArtDrawable);
            }
        }
    }

    @Override
    public final void setPlayPauseButton(IPlaybackService player, ResultCallback resultCallback) {
        if (viewIds.playButtonId != 0) {
            ImageView viewById = (ImageView)rootView.findViewById(viewIds.playButtonId);
            if (viewById != null) {
                // A failed isPlaying call leaves this false, so the play icon is shown.
                boolean isPlaying = false;
                try {
                    isPlaying = player.isPlaying();
                } catch (RemoteException e) {
                }
                
                int baseIcon, overlayIcon;
                if (isPlaying) {
                    baseIcon = viewIds.pauseDrawable;
                    overlayIcon = viewIds.pauseFgDrawable;
                } else {
                    baseIcon = viewIds.playDrawable;
                    overlayIcon = viewIds.playFgDrawable;
                }
                // Three cases: a tinted composite when skinColor differs from customColor, even if
                // overlayIcon is 0; a plain composite when only the overlay id is set; otherwise
                // the bare base resource.
                if (skinColor != viewIds.customColor) {
                    Bitmap base = decodeImage(baseIcon);
                    Bitmap overlay = decodeImage(overlayIcon);
                    Bitmap invertComposed = BitmapHelper
                            .overlayTinted(base, overlay, skinColor,
                                    false);
                    base.recycle();
                    // The overlay is null-checked before recycling, since its id may yield no
                    // bitmap.
                    if (overlay != null) overlay.recycle();
                    viewById.setImageBitmap(invertComposed);
                } else if (overlayIcon != 0) {
                    Bitmap base = decodeImage(baseIcon);
                    Bitmap overlay = decodeImage(overlayIcon);
                    Bitmap bitmap = BitmapHelper.overlay(base, overlay);
                    if (bitmap != base) base.recycle();
                    if (overlay != null) overlay.recycle();
                    viewById.setImageBitmap(bitmap);
                } else {
                    viewById.setImageResource(baseIcon);
                }
                // The listener is bound to the same player and callback, whichever icon was
                // chosen.
                viewById.setOnClickListener(new PlayPauseListener(this, player, resultCallback));
            }
        }
    }

    /**
     * Writes into the albumId view, the one setSubtitleVisible shows or hides.
     */
    @Override
    public final void setSubtitle(CharSequence subtitle) {
        if (viewIds.albumId != 0) {
            TextView itemView = (TextView)rootView.findViewById(viewIds.albumId);
            if (itemView != null) {
                itemView.setText(subtitle);
            }
        }
    }

    /**
     * Writes the given text into the trackNumberId view; an id of 0 or a missing view leaves it
     * unchanged.
     */
    @Override
    public final void setAlbum(CharSequence album) {
        if (viewIds.trackNumberId != 0) {
            TextView itemView = (TextView)rootView.findViewById(viewIds.trackNumberId);
            if (itemView != null) {
                itemView.setText(album);
            }
        }
    }

}
