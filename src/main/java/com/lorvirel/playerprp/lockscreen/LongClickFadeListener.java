/*
 * On a long press, fades the album art in or out while art is present, with a 40 ms vibration when
 * a vibrator was given.
 */
package com.lorvirel.playerprp.lockscreen;

import android.os.Vibrator;
import android.view.View;
import android.view.animation.AlphaAnimation;

final class LongClickFadeListener implements View.OnLongClickListener {

    final LockScreenActivity activity;
    final Vibrator vibrator;

    LongClickFadeListener(LockScreenActivity activity, Vibrator vibrator) {
        this.activity = activity;
        this.vibrator = vibrator;
    }

    @Override
    public final boolean onLongClick(View view) {
        if (activity.currentArt != null) {
            if (vibrator != null) {
                vibrator.vibrate(40L);
            }
            // artLoaded true fades from 0 to 1 and false from 1 to 0. setFillAfter keeps the final
            // alpha, and the flag flips for the next press.
            float fadeStart = activity.artLoaded ? 0F : 1F;
            float fadeStop = activity.artLoaded ? 1F : 0F;

            AlphaAnimation animation = new AlphaAnimation(fadeStart, fadeStop);
            animation.setDuration(200L);
            animation.setFillAfter(true);
            activity.albumArtView.startAnimation(animation);
            activity.artLoaded = !activity.artLoaded;
        }
        // Returning false leaves the long click unconsumed.
        return false;
    }

}
