/*
 * Loads one video's thumbnail on a background thread. On the main thread it fades it into the row,
 * but only if the row is still bound to the same video and no artwork was shown yet.
 */
package com.lorvirel.playerprp.video;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.os.AsyncTask;
import android.view.View;

import com.lorvirel.playerprp.artwork.ArtworkCache;

import java.lang.ref.WeakReference;

final class VideoArtTask extends AsyncTask<Void, Void, Drawable> {
  private final Context context;

  private final int fadeDuration;

  private final int inset;

  /**
   * Held weakly so a pending task does not keep a recycled or discarded row alive.
   */
  private final WeakReference viewRef;

  private final long videoId;

  private final int width;

  VideoArtTask(Context context, long videoId, int size, int inset, int fadeDuration,
               VideoItemHolder view) {
    this.context = context;
    this.viewRef = new WeakReference<>(view);
    this.videoId = videoId;
    // The single size is used for both width and height.
    this.width = size;
    this.fadeDuration = fadeDuration;
    this.inset = inset;
  }

  @Override
  protected final Drawable doInBackground(Void[] params) {
    return ArtworkCache
        .getMarkedArtwork(context, videoId, width, width, true).drawable;
  }

  @Override
  protected final void onPostExecute(Drawable result) {
    VideoItemHolder holder = (VideoItemHolder) viewRef.get();
    // Rows are recycled, so a holder now bound to another video must not receive this image.
    if (holder != null && holder.videoId == videoId) {
      // A bind in the adapter may already have shown the artwork, and that bind sets the same
      // flag.
      if (!holder.artworkShown) {
        holder.progress.animate().alpha(0).setDuration(fadeDuration)
            .setListener(new FadeOutListener(this, holder));
        if (result != null) {
          holder.secondaryIcon.setBackgroundDrawable(new InsetDrawable(result, inset));
        } else {
          // A null result shows the placeholder captured in the holder instead.
          holder.secondaryIcon.setBackgroundDrawable(holder.placeholderBackground);
        }
        holder.secondaryIcon.setVisibility(View.VISIBLE);
        // Clearing the listener stops a listener left from an earlier animation from firing at
        // this fade's end.
        holder.secondaryIcon.animate().alpha(1).setDuration(fadeDuration).setListener(null);
        holder.artworkShown = true;
      }
    }
    super.onPostExecute(result);
  }
}
