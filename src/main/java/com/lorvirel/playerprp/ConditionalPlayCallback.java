/*
 * Callback holding a track id and name; on its Boolean result it calls one of two static activity
 * helpers, reporting either that track's album art change or the failure.
 */
package com.lorvirel.playerprp;

final class ConditionalPlayCallback implements ResultCallback {
	private final long trackId;
	private final String trackName;
	final MediaPlaybackActivity activity;

	ConditionalPlayCallback(MediaPlaybackActivity activity, long trackId, String trackName) {
		this.activity = activity;
		this.trackId = trackId;
		this.trackName = trackName;
	}

	@Override
	public void onResult(Object result) {
		Boolean confirmed = (Boolean) result;
		// true reports the stored album's new art; false reports the failure.
		if (confirmed) {
			MediaPlaybackActivity.albumArtChanged(activity, trackId, trackName);
		} else {
			MediaPlaybackActivity.showAlbumArtFailure(activity);
		}
	}
}
