/*
 * Loads the unknown-album bitmap off the main thread, wraps it as the fragment's defaultArt, then
 * redraws the rows or starts the art load.
 */
package com.lorvirel.playerprp.album;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

final class AlbumBitmapLoadTask extends AsyncTask {
    final AlbumFragment album;

    AlbumBitmapLoadTask(AlbumFragment album) {
        this.album = album;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return album.iconProvider.getAlbumUnknownListArt();
    }

    @Override
    protected final void onPostExecute(Object result) {
        Bitmap defaultBitmap = (Bitmap) result;
        Resources resources = album.activity.getResources();
        album.defaultArt = new BitmapDrawable(resources, defaultBitmap);
        // If art loading has begun, the rows are redrawn to pick up the new default; otherwise the
        // fragment may now begin it.
        if (album.artLoadStarted) {
            album.adapter.notifyDataSetChanged();
        } else {
            album.maybeStartArtLoad();
        }
        super.onPostExecute(defaultBitmap);
    }
}
