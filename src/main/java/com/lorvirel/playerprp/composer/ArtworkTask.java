/*
 * The cache lookup runs in doInBackground; onPostExecute, on the main thread, reaches the holder
 * through a weak reference before touching its view.
 */
package com.lorvirel.playerprp.composer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.lorvirel.playerprp.artwork.ArtworkCache;

import java.lang.ref.WeakReference;

/**
 * Artwork loader task. Loads a composer's artwork and sets it on the image
 * view if the holder still shows the same composer as when it started.
 */
final class ArtworkTask extends AsyncTask {

    private final Context context;
    private final String key;
    private final int size;
    private final WeakReference holderRef;

    ArtworkTask(Context _c, String _key, int _size,
            ComposerViewHolder _gvh) {
        context = _c;
        // The weak reference lets a discarded row be collected while the lookup runs; a collected
        // holder makes the result be dropped.
        holderRef = new WeakReference(_gvh);
        key = _key;
        size = _size;
    }

    @Override
    protected final Object doInBackground(Object[] args) {
        return ArtworkCache.getStringArtwork(context, key, size, size).drawable;
    }

    @Override
    protected final void onPostExecute(Object a) {
        Drawable art = (Drawable) a;
        final ComposerViewHolder gvh = (ComposerViewHolder) holderRef.get();
        if (gvh != null) {
            // Holders are recycled, so the name check stops a late result from landing on a row
            // rebound to another composer; a missing picture falls back to the holder's
            // defaultArtwork.
            if (gvh.composerName != null && key.equals(gvh.composerName)) {
                if (art != null) {
                    gvh.secondaryIcon.setImageDrawable(art);
                } else {
                    gvh.secondaryIcon.setImageDrawable(gvh.defaultArtwork);
                }
            }
        }
        super.onPostExecute(a);
    }
}
