/*
 * Holds two bitmaps, so one background result can return both together.
 */
package com.lorvirel.playerprp.track;

import android.graphics.Bitmap;

final class BitmapPair
{
  Bitmap first;
  Bitmap second;

  BitmapPair(Bitmap first, Bitmap second)
  {
    this.first = first;
    this.second = second;
  }
}
