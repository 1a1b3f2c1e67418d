/*
 * Looks up one album's artwork off the main thread and puts it into a row's secondary icon,
 * falling back to the holder's default art.
 */
package com.lorvirel.playerprp.album;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.lorvirel.playerprp.artwork.ArtworkCache;
import com.lorvirel.playerprp.artwork.ArtworkResult;

import java.lang.ref.WeakReference;

final class AlbumArtLoadTask2 extends AsyncTask {
    private final Context context;
    /**
     * Holding the holder weakly lets a recycled or discarded row be collected while the task runs.
     */
    private final WeakReference holderRef;
    private final long albumId;
    private final int size;

    AlbumArtLoadTask2(Context context, long albumId, int size, AlbumViewHolder2 holder) {
        this.context = context;
        this.holderRef = new WeakReference(holder);
        this.albumId = albumId;
        this.size = size;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        ArtworkResult artwork =
                ArtworkCache.getAlbumOptionsArtwork(context, albumId, size, size);
        return artwork.drawable;
    }

    @Override
    protected final void onPostExecute(Object result) {
        Drawable artwork = (Drawable) result;
        AlbumViewHolder2 holder = (AlbumViewHolder2) holderRef.get();
        // The row may have been rebound to another album meanwhile, so the result is applied only
        // if the album id still matches.
        if (holder != null && holder.albumId == albumId) {
            if (artwork != null) {
                holder.secondaryIcon.setImageDrawable(artwork);
            } else {
                holder.secondaryIcon.setImageDrawable(holder.defaultArt);
            }
        }
        super.onPostExecute(artwork);
    }
}
