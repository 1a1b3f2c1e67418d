/*
 * Runs the grid fragment's artwork messages on the handler's thread, each keyed by the albumid
 * extra of the intent in msg.obj. 15527 deletes the album's cached artwork, reloads it and shows a
 * cleared notice. 15528 reloads and shows a success notice, and 15529 only reloads. 15530 redraws
 * every cell through notifyDataSetChanged, but only once content has been posted; other codes are
 * ignored.
 */
package com.lorvirel.playerprp.album;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.lorvirel.playerprp.artwork.ArtworkCache;

final class AlbumMessageHandler  extends Handler {
    
    final AlbumGridFragment activity;
    
    AlbumMessageHandler(AlbumGridFragment activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        case 15527:
            {
                Intent intent = (Intent) msg.obj;
                // A missing extra gives -1, which is passed on unchanged.
                long albumId = intent.getLongExtra("albumid", -1);
                ArtworkCache.deleteAlbumArtwork(activity.activity, albumId);

                AlbumGridFragment.reloadAlbumArt(activity, albumId);

                AlbumGridFragment.showAlbumArtCleared(activity);
            }
            break;
        
        case 15528:
            {
                Intent intent = (Intent) msg.obj;
                long albumId = intent.getLongExtra("albumid", -1);
                AlbumGridFragment.reloadAlbumArt(activity, albumId);
                AlbumGridFragment.showAlbumArtSuccess(activity);
            }
            break;
        
        case 15529:
            {
                Intent intent = (Intent) msg.obj;
                long albumId = intent.getLongExtra("albumid", -1);
                AlbumGridFragment.reloadAlbumArt(activity, albumId);
            }
            break;
        
        case 15530:
            if (activity.contentPosted) {
                activity.adapter.notifyDataSetChanged();
            }
            break;
        }
    }

}
