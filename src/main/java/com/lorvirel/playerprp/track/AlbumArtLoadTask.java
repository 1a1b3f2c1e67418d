/*
 * Loads an album's artwork off the main thread and then, back on the main thread, puts it into a
 * list row's secondary icon. If no drawable comes back, the row's album placeholder is used
 * instead. The row is held weakly and checked again on completion, because a recycled row may by
 * then show a different item.
 */
package com.lorvirel.playerprp.track;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.lorvirel.playerprp.artwork.ArtworkCache;

import java.lang.ref.WeakReference;

final class AlbumArtLoadTask extends AsyncTask<Object, Object, Object> {
  private final Context context;
  private final int size;
  /**
   * Weak, so a pending load does not keep a row alive after it has scrolled away or its view is
   * gone.
   */
  private final WeakReference<TrackViewHolder> targetRef;
  private final long albumId;

  AlbumArtLoadTask(Context context, long albumId, int size, TrackViewHolder holder) {
    this.context = context;
    this.targetRef = new WeakReference(holder);
    this.albumId = albumId;
    this.size = size;
  }

  @Override
  protected final Object doInBackground(Object[] params) {
    return ArtworkCache.getAlbumOptionsArtwork(this.context, Long.valueOf(this.albumId), this.size, this.size).drawable;
  }

  @Override
  protected final void onPostExecute(Object result) {
    Drawable drawable = (Drawable)result;
    TrackViewHolder holder = this.targetRef.get();
    // The row must still exist, still show an album and still carry this album id. Otherwise the
    // loaded result is dropped.
    if ((holder != null) && (holder.isAlbum) && (holder.itemId == this.albumId)) {
      if (drawable != null) {
        holder.secondaryIcon.setImageDrawable(drawable);
      } else {
        holder.secondaryIcon.setImageDrawable(holder.albumPlaceholder);
      }
    }
    super.onPostExecute(drawable);
  }
}
