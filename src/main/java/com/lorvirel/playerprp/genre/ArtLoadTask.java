/*
 * Loads a genre's artwork from ArtworkCache on a background thread and sets it on the row's
 * secondary icon. When no artwork comes back, it falls back to the holder's default art.
 */
package com.lorvirel.playerprp.genre;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.lorvirel.playerprp.artwork.ArtworkCache;
import com.lorvirel.playerprp.artwork.ArtworkResult;

import java.lang.ref.WeakReference;

final class ArtLoadTask extends AsyncTask {

    /**
     * The holder is held weakly so a pending task does not keep a discarded row alive; once it is
     * collected, the result is dropped.
     */
    private final WeakReference holderRef;
    private final Context context;
    private final long genreId;
    private final String artworkKey;
    private final int size;

    ArtLoadTask(Context context, long genreId, String artworkKey,
            int size, ViewHolder holder) {
        this.context = context;
        this.holderRef = new WeakReference(holder);
        this.genreId = genreId;
        this.artworkKey = artworkKey;
        this.size = size;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // Runs off the main thread; passing size for both width and height requests a square
        // image.
        ArtworkResult artResult = ArtworkCache.getTrackArtwork(
                this.context, this.genreId, this.artworkKey, size, size);
        return artResult.drawable;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected final void onPostExecute(Object result) {
        Drawable artworkDrawable = (Drawable) result;
        ViewHolder holder = (ViewHolder) holderRef.get();
        // Rows are recycled, so the holder may now show another genre; the genre id check keeps
        // this art from landing on the wrong row.
        if (holder != null && holder.genreId == this.genreId) {
            if (artworkDrawable != null) {
                holder.secondaryIcon.setImageDrawable(artworkDrawable);
            } else {
                holder.secondaryIcon.setImageDrawable(holder.defaultArt);
            }
        }
        super.onPostExecute(artworkDrawable);
    }

}
