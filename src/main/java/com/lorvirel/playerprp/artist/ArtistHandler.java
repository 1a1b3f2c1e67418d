/*
 * Applies artwork changes to ArtistListFragment on the looper of the thread that built it, because
 * the no-argument Handler constructor binds to that thread. Messages 15527 to 15529 carry an
 * Intent with "artist" and "artistid" extras, and each reloads that artist's art. 15527 first
 * deletes the cached long artwork and reports it cleared, 15528 reports success and 15529 only
 * reloads. 15530 redraws the list; other codes are ignored.
 */
package com.lorvirel.playerprp.artist;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.lorvirel.playerprp.artwork.ArtworkCache;

final class ArtistHandler extends Handler {
	final ArtistListFragment owner;

	ArtistHandler(final ArtistListFragment owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void handleMessage(final Message msg) {
		switch (msg.what) {
		case 15527:
			Intent retdata = (Intent) msg.obj;
			final String artist = retdata.getStringExtra("artist");
			// A missing id extra becomes -1 and a missing name becomes null; both are passed on
			// unchanged.
			final long artistId = retdata.getLongExtra("artistid", -1);

			// The artwork is deleted before the reload so that reloadArtistArt cannot pick up the
			// old cached image.
			ArtworkCache.deleteLongArtwork(artistId, artist);

			owner.reloadArtistArt(artist, artistId);
			owner.showArtCleared();

			break;
		case 15528:
			Intent retdata2 = (Intent) msg.obj;
			final String artist2 = retdata2.getStringExtra("artist");
			final long artistId2 = retdata2.getLongExtra("artistid", -1);

			owner.reloadArtistArt(artist2, artistId2);
			owner.showArtSuccess();

			break;
		case 15529:
			Intent retdata3 = (Intent) msg.obj;
			final String artist3 = retdata3.getStringExtra("artist");
			final long artistId3 = retdata3.getLongExtra("artistid", -1);

			owner.reloadArtistArt(artist3, artistId3);

			break;
		case 15530:
			// Skipped while content is not shown.
			if (owner.contentShown) {
				owner.adapter.notifyDataSetChanged();
			}
			break;
		}
	}
}
