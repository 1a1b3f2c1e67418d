/*
 * Forwards two artwork broadcasts to the fragment's handler so that the reaction runs on the
 * handler's thread. An update goes as code 15529 with the intent attached, and a clear goes as an
 * empty 15530 message; other actions are ignored.
 */
package com.lorvirel.playerprp.album;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

final class ArtworkUpdateReceiver extends BroadcastReceiver {
	final AlbumFragment owner;
	ArtworkUpdateReceiver(AlbumFragment controller) {
		this.owner = controller;
	}
	@Override
	public final void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("com.lorvirel.playerprp.albumartupdate".equals(action)) {				
			Message message = owner.handler.obtainMessage(15529);
			// The intent rides in obj because the handler reads the "albumid" extra from it.
			message.obj = intent;
			owner.handler.sendMessage(message);
	    } else if ("com.lorvirel.playerprp.albumartclear".equals(action)) {
	    	owner.handler.sendEmptyMessage(15530);
	    }
	}
}
