/*
 * Builds a fresh now-playing TrackListFragment, seeds it with the activity's current track
 * position, ids and art path, and puts it in the playlist container.
 */
package com.lorvirel.playerprp;

import com.lorvirel.playerprp.track.TrackListFragment;

/*
 * Sets up the "Now Playing" track list fragment.
 */
final class NowPlayingFragmentRunnable implements Runnable {
	final MediaPlaybackActivity activity;

	NowPlayingFragmentRunnable(MediaPlaybackActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.playlistFragment = TrackListFragment.newInstance(null, null, null, null, 0L, "nowplaying", null, null, false);
		activity.playlistFragment.playTracks(activity.trackPosition, activity.nowPlayingTrackId, activity.nowPlayingAlbumId, activity.nowPlayingArtistId, activity.nowPlayingArtPath);
		activity.fragmentManager.beginTransaction().replace(activity.viewIds.playlistContentId, activity.playlistFragment).commit();
		// Running pending transactions here makes the replacement complete before run returns
		// instead of later on the main loop.
		activity.fragmentManager.executePendingTransactions();
	}
}
