/*
 * On any received broadcast, lets the fragment prepare for a reload and then restarts loader 0
 * with the fragment's loaderCallbacks.
 */
package com.lorvirel.playerprp.playlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class PlaylistReloadReceiver extends BroadcastReceiver {
	final PlaylistFragment owner;
	
	PlaylistReloadReceiver(PlaylistFragment fragment) {
		owner = fragment;
	}

    @Override
    public final void onReceive(Context context, Intent intent) {
        owner.prepareReload();
        owner.getLoaderManager().restartLoader(0, null, owner.loaderCallbacks);
    }
}
