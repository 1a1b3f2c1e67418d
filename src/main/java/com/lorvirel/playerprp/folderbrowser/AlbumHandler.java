/*
 * Turns album-artwork messages into updates of the folder browser's rows. Each message carries an
 * Intent whose "albumid" extra names the album, or -1 if the extra is absent. Each of the three
 * message codes redraws that album's art. The completion code first drops the cached artwork and
 * then reports success. The album-id code also lets the fragment show its content.
 */
package com.lorvirel.playerprp.folderbrowser;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.lorvirel.playerprp.artwork.ArtworkCache;

final class AlbumHandler extends Handler {

    static final int CONNECTED = 11116;
    static final int COMPLETE = 11117;
    static final int ALBUMID = 11118;

    final FolderListFragment browser;

    AlbumHandler(FolderListFragment browser) {
        this.browser = browser;
    }

    @Override
    public final void handleMessage(Message message) {
        // The cast is done before the switch, so a message with any other code must still carry an
        // Intent in obj.
        Intent intent = (Intent) message.obj;
        long id = intent.getLongExtra("albumid", -1);
        switch (message.what) {
            case CONNECTED:
                FolderListFragment.updateAlbumArt(browser, id);
                break;
            case COMPLETE:
                // The cached artwork is removed before updateAlbumArt, so the redraw cannot reuse
                // the old image.
                ArtworkCache.removeAlbumArtwork(Long.valueOf(id));
                FolderListFragment.updateAlbumArt(browser, id);
                FolderListFragment.showAlbumArtSuccess(browser);
                break;
            case ALBUMID:
                FolderListFragment.updateAlbumArt(browser, id);
                browser.maybeShowContent();
                break;
        }
    }
}
