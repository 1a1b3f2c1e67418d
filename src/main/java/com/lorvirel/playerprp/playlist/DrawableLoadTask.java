/*
 * Loads the playlist and smart-playlist icons from the owner's skin on a background thread. Then,
 * on the main thread, it stores them in the fragment and refreshes or builds its list.
 */
package com.lorvirel.playerprp.playlist;

import android.os.AsyncTask;

final class DrawableLoadTask extends AsyncTask {
	final PlaylistFragment owner;
	
	DrawableLoadTask(PlaylistFragment fragment) {
		owner = fragment;
	}

	/** {@inheritDoc} */
	@Override
	protected final Object doInBackground(Object[] params) {
        return new DrawablePair(owner.skin.getPlaylistIcon(), owner.skin.getSmartPlaylistIcon());
    }

    /** {@inheritDoc} */
    @Override
    protected final void onPostExecute(Object object) {
        DrawablePair drawable = (DrawablePair) object;
        owner.defaultArtwork = drawable.first;
        owner.autoPlaylistArtwork = drawable.second;
        // The adapter may not exist yet, so it is created here; otherwise its rows are only
        // redrawn with the new artwork.
        if (owner.adapterSet) {
            owner.adapter.notifyDataSetChanged();
        } else {
        	owner.setupAdapter();
        }
        super.onPostExecute(drawable);
    }
}
