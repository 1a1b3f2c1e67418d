package com.lorvirel.playerprp.artist;

import android.graphics.Bitmap;

import com.lorvirel.playerprp.MusicUtils;

/**
 * Runnable that applies the bitmap to the activity's info view.
 */
final class ArtistBitmapSetter implements Runnable {
  final ArtistGetInfoActivity activity;
  final Bitmap bitmap;

  ArtistBitmapSetter(ArtistGetInfoActivity activity, Bitmap bitmap) {
    this.activity = activity;
    this.bitmap = bitmap;
  }

  @Override
  public void run() {
    // Updates a view, so this must run on the UI thread rather than on a worker.
    MusicUtils.setBlurredBackground(activity.infoScroll, bitmap);
  }
}
