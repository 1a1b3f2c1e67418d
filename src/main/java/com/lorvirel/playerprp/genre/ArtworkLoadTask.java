/*
 * Loads one genre's large artwork from ArtworkCache on a background thread and then shows it in a
 * row's secondary icon on the UI thread. When no drawable comes back, the row's placeholder is
 * shown instead. The row holder is held weakly and its genre id is checked again at the end, so a
 * row that has been dropped or reused for another genre is left alone.
 */
package com.lorvirel.playerprp.genre;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.lorvirel.playerprp.artwork.ArtworkCache;

import java.lang.ref.WeakReference;

final class ArtworkLoadTask extends AsyncTask {
    /**
     * Because the reference is weak, a pending task does not keep a discarded row holder alive.
     * get() may therefore return null by the time the task finishes.
     */
    private final WeakReference holderRef;
    private final long genreId;
    private final Context context;
    private final String genreName;
    private final int artSize;

    ArtworkLoadTask(Context cx, long gid, String name, int size, final ArtViewHolder viewHolder) {
        context = cx;
        holderRef = new WeakReference<>(viewHolder);
        genreId = gid;
        genreName = name;
        artSize = size;
    }

    @Override
    protected final Object doInBackground(Object[] objs) {
        // artSize is passed as both width and height, so the artwork is requested as a square.
        return ArtworkCache.getTrackLargeArtwork(context,
            Long.valueOf(genreId), genreName, artSize, artSize).drawable;
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Drawable drawable = (Drawable) obj;
        ArtViewHolder holder = (ArtViewHolder)holderRef.get();
        // Skip views that have been recycled for another genre
        if (holder != null && holder.artGenreId == genreId) {
            // A null drawable means no artwork was found, and the row falls back to its
            // placeholderArt.
            if (drawable != null) {
                holder.secondaryIcon.setImageDrawable(drawable);
            } else {
                holder.secondaryIcon.setImageDrawable(holder.placeholderArt);
            }
        }

        super.onPostExecute(drawable);
    }
}
