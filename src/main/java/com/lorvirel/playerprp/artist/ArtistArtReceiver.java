/*
 * Turns two artwork broadcasts into messages for the owner's handler. The update action posts
 * 15529 with the intent attached, so the handler can read its artist name and id. The clear action
 * posts an empty 15530, and any other action is ignored.
 */
package com.lorvirel.playerprp.artist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

final class ArtistArtReceiver extends BroadcastReceiver {
	final ArtistListFragment owner;

	ArtistArtReceiver(final ArtistListFragment owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if ("com.lorvirel.playerprp.artistartupdate".equals(action)) {
			Message msg = owner.handler.obtainMessage(15529);
			msg.obj = intent;
			owner.handler.sendMessage(msg);

		} else if ("com.lorvirel.playerprp.artistartclear".equals(action)) {
			owner.handler.sendEmptyMessage(15530);
		}
	}
}
