/*
 * Builds the generic unknown-album bitmap off the main thread, then wraps it as the fragment's
 * defaultArt drawable using the activity's resources.
 */
package com.lorvirel.playerprp.genre;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

final class DefaultArtTask extends AsyncTask {

    final GenreListFragment fragment;

    DefaultArtTask(GenreListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return fragment.iconFactory.getAlbumUnknownListArt();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected final void onPostExecute(Object result) {
        Bitmap defaultArtBitmap = (Bitmap) result;
        Resources resources = fragment.activity.getResources();
        fragment.defaultArt = new BitmapDrawable(resources, defaultArtBitmap);
        // If art loading is already running, the rows only need rebinding to pick up the new
        // default; otherwise maybeLoadArt gets a chance to start loading now that a default
        // exists.
        if (fragment.artLoading) {
            fragment.adapter.notifyDataSetChanged();
        } else {
            fragment.maybeLoadArt();
        }
        super.onPostExecute(result);
    }

}
