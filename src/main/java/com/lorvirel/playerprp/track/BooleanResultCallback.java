/*
 * Receives the Boolean outcome of an album-art change for one track. On true, the fragment reloads
 * that track's art and shows its success notice; on false, it shows the failure notice. The result
 * must be a Boolean: another type throws ClassCastException, and null throws NullPointerException
 * on unboxing.
 */
package com.lorvirel.playerprp.track;

import com.lorvirel.playerprp.ResultCallback;

final class BooleanResultCallback implements ResultCallback {
    final QueryListFragment fragment;
    private final long trackId;

    BooleanResultCallback(final QueryListFragment fragment, final Long trackId) {
        this.fragment = fragment;
        // The Long argument is unboxed into a primitive here, so passing null throws at
        // construction.
        this.trackId = trackId;
    }

    @Override
    public final void onResult(final Object o) {
        if ((Boolean) o) {
            QueryListFragment.reloadAlbumArt(fragment, trackId);
            QueryListFragment.showAlbumArtSuccess(fragment);
        }
        else {
            QueryListFragment.showAlbumArtFailure(fragment);
        }
    }
}
