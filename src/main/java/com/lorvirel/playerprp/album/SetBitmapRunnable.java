/*
 * When run, applies the given bitmap as a blurred background on the activity's infoScroll view
 * through MusicUtils, so that work can be posted as a Runnable.
 */
package com.lorvirel.playerprp.album;

import android.graphics.Bitmap;

import com.lorvirel.playerprp.MusicUtils;

final class SetBitmapRunnable implements Runnable {
    
    final AlbumGetInfoActivity activity;
    
    final Bitmap bitmap;

    SetBitmapRunnable(AlbumGetInfoActivity activity, Bitmap bitmap) {
        this.activity = activity;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        MusicUtils.setBlurredBackground(activity.infoScroll, bitmap);
    }
}
