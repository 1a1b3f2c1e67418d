/*
 * Builds the fragment's fallback row picture: the bitmap is fetched off the main thread, then
 * wrapped with the host's resources on the main thread and stored as defaultArt.
 */
package com.lorvirel.playerprp.composer;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

/**
 * Loads the default artwork image in the background.
 */
final class ArtworkLoadTask extends AsyncTask {
    final ComposerFragment owner;
    ArtworkLoadTask(final ComposerFragment composerFragment) {
        owner = composerFragment;
    }

    @Override
    protected final Object doInBackground(
            Object[] args) {
        return owner.themeIcons.getComposerUnknownListArt();
    }

    @Override
    protected final void onPostExecute(Object b) {
        Bitmap bitmap = (Bitmap) b;
        Resources res = owner.host.getResources();
        owner.defaultArt = new BitmapDrawable(res, bitmap);

        // If artwork loading already began, rows are redrawn so they pick up defaultArt; otherwise
        // tryStartArtLoad gets its chance to begin now that the fallback exists.
        if (owner.artStarted) {
            owner.listAdapter.notifyDataSetChanged();
        } else {
            owner.tryStartArtLoad();
        }

        super.onPostExecute(b);
    }
}
