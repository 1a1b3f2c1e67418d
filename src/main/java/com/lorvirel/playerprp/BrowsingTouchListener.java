/*
 * Touch handler for the now-playing area that sets its pressed state by hand and, on release,
 * either opens the playback screen or finishes the activity. Every branch returns true, so the
 * listener consumes all events it receives.
 */
package com.lorvirel.playerprp;

import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.lorvirel.playerprp.artwork.ArtworkCache;

final class BrowsingTouchListener implements View.OnTouchListener {
    final BrowsingActivity activity;

    BrowsingTouchListener(BrowsingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();
        // setHotspot needs API 21.
        if (action == MotionEvent.ACTION_DOWN) {
            if (Build.VERSION.SDK_INT >= 21) {
                view.getBackground().setHotspot(event.getX(), event.getY());
            }
        } else if (action == MotionEvent.ACTION_UP) {
            activity.nowPlayingTouchArea.setPressed(false);
            // A release at or above the top edge (y <= 0) does nothing beyond clearing the pressed
            // state.
            if (event.getY() > 0.0f) {
                // With the sliding menu disabled, a release finishes the activity instead of
                // opening playback.
                if (!activity.slidingMenuEnabled) {
                    activity.finish();
                    return true;
                }
                // The tag guards against launching the playback screen twice
                if (activity.nowPlayingTouchArea.getTag() == null) {
                    activity.nowPlayingTouchArea.setTag(new Object());
                    if (Build.VERSION.SDK_INT >= 16) {
                        // Album art at thumbSize by thumbSize, or the default artwork when none is
                        // found, feeds the scale-up animation from the artwork view.
                        Bitmap icon = ArtworkCache.getAlbumHolder(activity, activity.albumId, activity.thumbSize, activity.thumbSize).bitmap;
                        if (icon == null) {
                            icon = activity.defaultArtwork;
                        }
                        Bundle opts = ActivityOptions.makeThumbnailScaleUpAnimation(activity.nowPlayingArtwork, icon, 0, 0).toBundle();
                        activity.startActivity(new Intent(activity, MediaPlaybackActivity.class), opts);
                    } else {
                        activity.startActivity(new Intent(activity, MediaPlaybackActivity.class));
                    }
                }
            }
            return true;
        } else if (action != MotionEvent.ACTION_MOVE) {
            // Actions other than down, up and move, such as cancel, are consumed without changing
            // the pressed state.
            return true;
        } else if (event.getY() < 0.0f) {
            // Dragging above the top edge drops the pressed look.
            activity.nowPlayingTouchArea.setPressed(false);
            return true;
        }
        // ACTION_DOWN also reaches this line, so the area is marked pressed as soon as the finger
        // lands.
        activity.nowPlayingTouchArea.setPressed(true);
        return true;
    }
}
