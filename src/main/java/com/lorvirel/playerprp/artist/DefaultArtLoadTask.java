/*
 * Loads the unknown-artist list art from the theme on a background thread, then on the UI thread
 * wraps it in a BitmapDrawable as the fragment's fallback art. If the list is already showing it
 * is redrawn so rows pick up the drawable; otherwise the fragment's showArtIfReady is called
 * instead.
 */
package com.lorvirel.playerprp.artist;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

final class DefaultArtLoadTask extends AsyncTask {
    final ArtistListFragment owner;

    private DefaultArtLoadTask(ArtistListFragment fragment) {
        super();
        this.owner = fragment;
    }

    DefaultArtLoadTask(ArtistListFragment fragment, byte unused) {
        this(fragment);
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return this.owner.themeIcons.getArtistUnknownListArt();
    }

    @Override
    protected final void onPostExecute(Object image) {
        Resources res = this.owner.activity.getResources();
        this.owner.artDrawable = new BitmapDrawable(res, (Bitmap)image);
        if(this.owner.contentShown) {
            this.owner.adapter.notifyDataSetChanged();
        }
        else {
            this.owner.showArtIfReady();
        }

        super.onPostExecute(image);
    }
}
