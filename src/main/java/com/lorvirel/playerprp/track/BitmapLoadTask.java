/*
 * Builds the fragment's default album and artist list icons in the background, then wraps them as
 * drawables on the main thread. After that it either refreshes the adapter or asks the fragment to
 * show its content. Both bitmaps pass between the two steps inside one BitmapPair.
 */
package com.lorvirel.playerprp.track;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

final class BitmapLoadTask extends AsyncTask {
  final QueryListFragment owner;

  private BitmapLoadTask(QueryListFragment owner) {
    this.owner = owner;
  }

  BitmapLoadTask(QueryListFragment owner, byte unused) {
    this(owner);
  }

  @Override
  protected final Object doInBackground(Object[] params)
  {
    Bitmap albumBitmap = this.owner.iconProvider.getAlbumUnknownListArt();
    Bitmap artistBitmap = this.owner.iconProvider.getArtistUnknownListArt();
    return new BitmapPair(albumBitmap, artistBitmap);
  }

  @Override
  protected final void onPostExecute(Object result)
  {
    BitmapPair bitmapPair = (BitmapPair)result;
    // The activity's resources give the drawables the display's density.
    Resources resources = this.owner.activity.getResources();
    this.owner.defaultAlbumArt = new BitmapDrawable(resources, bitmapPair.first);
    this.owner.defaultArtistArt = new BitmapDrawable(resources, bitmapPair.second);
    // With a selection pending, the adapter is told to redraw so rows pick up the new default
    // drawables. Otherwise the fragment is asked to try showing its content.
    if (this.owner.selectionPending) {
      this.owner.adapter.notifyDataSetChanged();
    } else {
      this.owner.tryShowContent();
    }
    super.onPostExecute(bitmapPair);
  }
}
