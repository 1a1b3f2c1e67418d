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
		// true plays the stored track through access$9800; false calls access$5900.
		if (confirmed) {
			MediaPlaybackActivity.access$9800(activity, trackId, trackName);
		} else {
			MediaPlaybackActivity.access$5900(activity);
		}
	}
}
