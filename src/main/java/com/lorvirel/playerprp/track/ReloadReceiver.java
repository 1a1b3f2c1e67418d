/*
 * Restarts the fragment's loader 0 on each broadcast except the sticky one replayed at
 * registration, so registering does not trigger a reload by itself.
 */
package com.lorvirel.playerprp.track;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ReloadReceiver extends BroadcastReceiver {
	final TrackListFragment fragment;

	ReloadReceiver(TrackListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (!isInitialStickyBroadcast()){
			fragment.getLoaderManager().restartLoader(0, null, fragment.loaderCallbacks);
		}
	}
}
