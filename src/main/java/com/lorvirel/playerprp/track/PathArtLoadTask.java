/*
 * Loads artwork for an item id and string key in the background, then sets it as a list row's
 * secondary icon. It falls back to the row's artist placeholder when no drawable is returned. The
 * row is referenced weakly and rechecked on completion, so a recycled row now showing another item
 * is left untouched.
 */
package com.lorvirel.playerprp.track;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.lorvirel.playerprp.artwork.ArtworkCache;

import java.lang.ref.WeakReference;

final class PathArtLoadTask extends AsyncTask<Object, Object, Object> {
  private final Context context;
  private final String key;
  private final int size;
  private final WeakReference targetRef;
  private final long id;

  PathArtLoadTask(Context context, long id, String key, int size, TrackViewHolder holder) {
    this.context = context;
    this.targetRef = new WeakReference(holder);
    this.id = id;
    this.key = key;
    this.size = size;
  }

  @Override
  protected final Object doInBackground(Object[] params) {
    // The single size value is passed as both width and height, so a square image is requested.
    return ArtworkCache.getLongArtwork(this.context, this.id, this.key, this.size, this.size).drawable;
  }

  @Override
  protected final void onPostExecute(Object result) {
    Drawable drawable = (Drawable)result;
    TrackViewHolder holder = (TrackViewHolder)this.targetRef.get();
    // The result applies only to a row that still exists, is still marked as an artist and is
    // still bound to this id.
    if ((holder != null) && (holder.isArtist) && (holder.itemId == this.id)) {
      if (drawable != null) {
        holder.secondaryIcon.setImageDrawable(drawable);
      } else {
        holder.secondaryIcon.setImageDrawable(holder.artistPlaceholder);
      }
    }
    super.onPostExecute(drawable);
  }
}
