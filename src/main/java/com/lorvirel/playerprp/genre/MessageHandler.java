package com.lorvirel.playerprp.genre;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.lorvirel.playerprp.artwork.ArtworkCache;

/*package pkg*/ final class MessageHandler extends Handler {
	final GenreGridFragment fragment;

	MessageHandler(GenreGridFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
			case 16426: {
				Intent intent = (Intent)msg.obj;
				String genreName = intent.getStringExtra("genre");
				// -1 stands for a missing id and is passed on unchanged to reloadGenreArt.
				long genreId = intent.getLongExtra("genreid", -1);
				GenreGridFragment.reloadGenreArt(fragment, genreName, genreId);
				break;
			}
			case 16427: {
				Intent intent = (Intent)msg.obj;
				String genreName = intent.getStringExtra("genre");
				long genreId = intent.getLongExtra("genreid", -1);
				// The cached artwork is deleted before the reload, so the refresh does
				// not find the old entry.
				ArtworkCache.deleteTrackArtwork(Long.valueOf(genreId), genreName);
				GenreGridFragment.reloadGenreArt(fragment, genreName, genreId);
				GenreGridFragment.showArtClearedToast(fragment);
				break;
			}
			case 16428: {
				Intent intent = (Intent)msg.obj;
				String genreName = intent.getStringExtra("genre");
				long genreId = intent.getLongExtra("genreid", -1);
				GenreGridFragment.reloadGenreArt(fragment, genreName, genreId);
				GenreGridFragment.showArtSuccessToast(fragment);
				break;
			}
			case 16429: {
				// Redraws only once artLoadPosted is set, the same check ArtworkLoadTask2 makes
				// before notifying.
				if (fragment.artLoadPosted) {
					fragment.adapter.notifyDataSetChanged();
				}
				break;
			}
		}
	}
}
