/*
 * Loads one artist's art from ArtworkCache on a background thread and, on the UI thread, puts it
 * into the row's secondary icon, or the holder's default art when the cache returns no drawable.
 * The holder is held weakly, so a pending task does not keep a discarded row alive.
 */
package com.lorvirel.playerprp.artist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.lorvirel.playerprp.artwork.ArtworkCache;

import java.lang.ref.WeakReference;

final class ArtworkLoadTask2 extends AsyncTask {
    private final WeakReference holderRef;
    private final long albumId;
    private final Context context;
    private final int artSize;
    private final String albumName;

    ArtworkLoadTask2(Context ctx, long albumId, String albumName, int artSize, ArtistViewHolder2 holder) {
        super();

        this.context = ctx;
        this.holderRef = new WeakReference(holder);
        this.albumId = albumId;
        this.albumName = albumName;
        this.artSize = artSize;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return ArtworkCache.getLongArtwork(this.context, albumId, albumName, artSize, artSize).drawable;
    }

    @Override
    protected final void onPostExecute(Object result) {
        ArtistViewHolder2 holder = null;
        Drawable image = (Drawable)result;

        if (this.holderRef != null) {
            holder = (ArtistViewHolder2)this.holderRef.get();
        }
        // The id check drops results for a holder that has since been rebound to another artist,
        // so recycled rows never show stale art.
        if (holder != null && holder.itemId == albumId) {
            if (image != null) {
                holder.secondaryIcon.setImageDrawable(image);
            } else {
                holder.secondaryIcon.setImageDrawable(holder.defaultArt);
            }
        }
        super.onPostExecute(result);
    }
}
