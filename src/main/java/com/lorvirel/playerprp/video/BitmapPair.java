/*
 * Lets a background task return two bitmaps as one result.
 */
package com.lorvirel.playerprp.video;

import android.graphics.Bitmap;

final class BitmapPair {
  final Bitmap artwork;

  final Bitmap thumbnail;

  BitmapPair(Bitmap artwork, Bitmap thumbnail) {
    this.artwork = artwork;
    this.thumbnail = thumbnail;
  }
}
