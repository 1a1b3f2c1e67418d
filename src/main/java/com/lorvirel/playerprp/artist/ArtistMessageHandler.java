/*
 * Runs artist art messages for ArtistGridFragment on the handler's thread. Every case that carries
 * an intent reads "artist" and "artistid" from it, with id -1 when the extra is missing, and
 * reloads that artist's art.
 */
package com.lorvirel.playerprp.artist;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.lorvirel.playerprp.artwork.ArtworkCache;

/**
 * Message handler used to process artist art change messages.
 */
final class ArtistMessageHandler extends Handler {
  final ArtistGridFragment owner;

  ArtistMessageHandler(ArtistGridFragment artistGridFragment) {
    owner = artistGridFragment;
  }

  @Override
  public void handleMessage(Message msg) {
    switch (msg.what) {
      case ArtistGridFragment.ARTIST_ART_CHANGE_SCAN: {
        // Clear the cached art, update the row and refresh
        Intent intent = (Intent) msg.obj;
        String artist = intent.getStringExtra("artist");
        long id = intent.getLongExtra("artistid", -1);
        // The cached artwork is deleted before the reload, so the reload cannot reuse the old
        // image.
        ArtworkCache.deleteLongArtwork(id, artist);
        owner.reloadArtistArt(artist, id);
        owner.showArtClearedToast();
        break;
      }
      case ArtistGridFragment.ARTIST_ART_CHANGE_NOSCAN: {
        Intent intent = (Intent) msg.obj;
        String artist = intent.getStringExtra("artist");
        long id = intent.getLongExtra("artistid", -1);
        owner.reloadArtistArt(artist, id);
        owner.showArtSuccessToast();
        break;
      }
      case 15529: {
        // Artist art updated
        Intent intent = (Intent) msg.obj;
        String artist = intent.getStringExtra("artist");
        long id = intent.getLongExtra("artistid", -1);
        owner.reloadArtistArt(artist, id);
        break;
      }
      // Message 15530 carries no intent. The whole grid is refreshed, but only after content has
      // been posted, so an empty adapter is left untouched.
      case 15530:
        // Artist art cleared
        if (owner.contentPosted) {
          owner.adapter.notifyDataSetChanged();
        }
        break;
      default:
        break;
    }
  }
}
