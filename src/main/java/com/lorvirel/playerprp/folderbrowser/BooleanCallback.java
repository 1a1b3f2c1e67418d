/*
 * Handles the Boolean result of an album-art request for one album: it redraws that album on
 * success and reports a failure otherwise.
 */
package com.lorvirel.playerprp.folderbrowser;

import com.lorvirel.playerprp.ResultCallback;

final class BooleanCallback implements ResultCallback {

    final FolderListFragment browser;
    /**
     * The album this callback was created for; the result itself carries no id.
     */
    private final long albumId;

    BooleanCallback(FolderListFragment browser, long id) {
        this.browser = browser;
        albumId = id;
    }

    @Override
    public final void onResult(Object result) {
        Boolean getAlbumArtResults = (Boolean) result;
        // Only true redraws the art and lets the content show; false leads to the failure notice
        // instead.
        if (getAlbumArtResults) {
            FolderListFragment.updateAlbumArt(browser, albumId);
            browser.maybeShowContent();
        } else {
            FolderListFragment.showAlbumArtFailure(browser);
        }
    }
}
