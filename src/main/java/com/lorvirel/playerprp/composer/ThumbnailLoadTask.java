/*
 * Loads a composer's cached artwork at a square size on a background thread, then applies it to a
 * grid cell's art view on the UI thread. The cell's holder is held through a weak reference. The
 * result is applied only if that holder still shows the same composer, and a missing drawable
 * falls back to the holder's placeholder art.
 */
package com.lorvirel.playerprp.composer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.lorvirel.playerprp.artwork.ArtworkCache;

import java.lang.ref.WeakReference;

final class ThumbnailLoadTask extends AsyncTask {
    private final Context context;
    /**
     * Held weakly so a pending task does not keep a discarded cell alive.
     */
    private final WeakReference viewHolderRef;
    private final String composer;
    private final int size;

    ThumbnailLoadTask(Context context, String composer,
            int thumbnailSize, ComposerViewHolder2 viewHolder) {
        this.context = context;
        this.viewHolderRef = new WeakReference(viewHolder);
        this.composer = composer;
        this.size = thumbnailSize;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return ArtworkCache.getStringLargeArtwork(context, composer, size, size).drawable;
    }

    @Override
    protected final void onPostExecute(Object args) {
        Drawable drawable = (Drawable) args;
        ComposerViewHolder2 viewHolder = (ComposerViewHolder2) viewHolderRef.get();
        // Views are recycled, so a holder rebound to another composer in the meantime is left
        // alone.
        if (viewHolder!=null && composer.equals(viewHolder.composer)) {
            if (drawable != null) {
                viewHolder.secondaryIcon.setImageDrawable(drawable);
            } else {
                viewHolder.secondaryIcon.setImageDrawable(viewHolder.placeholder);
            }
        }
        super.onPostExecute(drawable);
    }
}
