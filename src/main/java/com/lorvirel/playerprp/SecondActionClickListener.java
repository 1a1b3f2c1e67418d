/*
 * Click listener that toggles playback through the activity's playOrPause, whatever view was
 * clicked.
 */
package com.lorvirel.playerprp;

import android.view.View;

final class SecondActionClickListener implements View.OnClickListener {
	final MediaPlaybackActivity activity;

	SecondActionClickListener(MediaPlaybackActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.playOrPause();
	}
}
