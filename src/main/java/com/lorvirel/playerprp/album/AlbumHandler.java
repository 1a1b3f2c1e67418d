/*
 * Turns artwork events for AlbumFragment into view updates on the thread of this handler's Looper.
 * Three of the codes carry an Intent whose "albumid" extra picks the album to reload. The fourth
 * code carries nothing and can only redraw the whole grid.
 */
package com.lorvirel.playerprp.album;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.lorvirel.playerprp.artwork.ArtworkCache;

final class AlbumHandler extends Handler {
	final AlbumFragment owner;
	AlbumHandler(AlbumFragment owner) {
		this.owner = owner;
	}
    @Override
    public final void handleMessage(Message msg) {
        // 15527 deletes the art, invalidates it and refreshes the grid. 15528 invalidates and
        // reports an album change. 15529 only invalidates. 15530 redraws only once art loading has
        // started.
        switch (msg.what) {
            case 15527:
				Intent intent = (Intent) msg.obj;
				// A missing extra yields -1, which is passed on to the cache and reload calls
				// unchanged.
				long albumId = intent.getLongExtra("albumid", -1);
				ArtworkCache.deleteAlbumArtwork(owner.activity, Long.valueOf(albumId));
            	AlbumFragment.reloadAlbumArt(owner, albumId);
            	AlbumFragment.showArtClearedToast(owner);
                break;
            case 15528:
            	intent = (Intent) msg.obj;
            	long aId = intent.getLongExtra("albumid", -1);
            	AlbumFragment.reloadAlbumArt(owner, aId);
            	AlbumFragment.showArtSuccessToast(owner);
            	break;
            case 15529:
            	intent = (Intent) msg.obj;
            	long id = intent.getLongExtra("albumid", -1);
            	AlbumFragment.reloadAlbumArt(owner, id);
            	break;
            case 15530:
                if (owner.artLoadStarted) {
                	owner.adapter.notifyDataSetChanged();
                }
            	break;
        }
    }
}
