/*
 * Reacts to the result of an album-art change by showing a toast and, on success, reloading that
 * album's art.
 */
package com.lorvirel.playerprp.album;

import com.lorvirel.playerprp.ResultCallback;

final class AlbumResultCallback implements ResultCallback {
    final AlbumFragment album;
    private final long albumId;

    /**
     * The Long is unboxed here, so a null id throws NullPointerException.
     */
    AlbumResultCallback(AlbumFragment album, Long albumId) {
        this.album = album;
        this.albumId = albumId;
    }

    @Override
    public final void onResult(Object result) {
        // The result must be a non-null Boolean, or the unboxing throws.
        boolean success = (Boolean) result;
        if (!success) {
            AlbumFragment.showArtFailureToast(album);
        } else {
            AlbumFragment.reloadAlbumArt(album, albumId);
            AlbumFragment.showArtSuccessToast(album);
        }
    }
}
