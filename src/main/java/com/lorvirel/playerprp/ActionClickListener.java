/*
 * Click listener that opens the equalizer through the activity it holds, whatever view was
 * clicked.
 */
package com.lorvirel.playerprp;

import android.view.View;

final class ActionClickListener implements View.OnClickListener {
	final MediaPlaybackActivity activity;

	ActionClickListener(MediaPlaybackActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.openEqualizer();
	}
}
