/*
 * Loads the folder bitmap and the unknown-video bitmap off the main thread. On the main thread it
 * wraps them as the fragment's placeholderArt and fallbackArt drawables. It then either redraws
 * the list or retries scroll restoration.
 */
package com.lorvirel.playerprp.video;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

final class BitmapPairTask extends AsyncTask<Void, Void, BitmapPair> {
  final VideoListFragment fragment;

  private BitmapPairTask(VideoListFragment fragment) {
    this.fragment = fragment;
  }

  BitmapPairTask(VideoListFragment fragment, byte unused) {
    this(fragment);
  }

  @Override
  protected final BitmapPair doInBackground(Void[] objects) {
    Bitmap placeholderArt = fragment.iconSource.getFolderBitmap();
    Bitmap fallbackArt = fragment.iconSource.getVideoUnknownListArt();
    return new BitmapPair(placeholderArt, fallbackArt);
  }

  @Override
  protected final void onPostExecute(BitmapPair result) {
    fragment.placeholderArt = new BitmapDrawable(fragment.resources, result.artwork);
    fragment.fallbackArt = new BitmapDrawable(fragment.resources, result.thumbnail);
    // Once scroll is restored, the rows only need redrawing to pick up the new drawables.
    // Otherwise tryRestoreScroll is called instead of a redraw.
    if (fragment.scrollRestored) {
      fragment.adapter.notifyDataSetChanged();
    } else {
      fragment.tryRestoreScroll();
    }
    super.onPostExecute(result);
  }
}
