/*
 * Forwards genre artwork broadcasts to the fragment's handler, so the work runs on the handler's
 * thread. The update action passes the whole intent as message 16426; the clear action sends an
 * empty 16429; other actions are ignored.
 */
package com.lorvirel.playerprp.genre;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

final class ArtUpdateReceiver2 extends BroadcastReceiver {
	final GenreGridFragment fragment;

	ArtUpdateReceiver2(GenreGridFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.lorvirel.playerprp.genreartupdate".equals(action)) {
			Message msg = fragment.handler.obtainMessage(16426);
			msg.obj = intent;
			fragment.handler.sendMessage(msg);
		} else {
			if ("com.lorvirel.playerprp.genreartclear".equals(action)) {
				fragment.handler.sendEmptyMessage(16429);
			}
		}
	}
}
