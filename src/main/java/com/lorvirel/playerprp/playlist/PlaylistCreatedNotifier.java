/*
 * Turns a finished create into a message on the fragment's playlistHandler, whose obj is an Intent
 * carrying the extras "name" and "plistid".
 */
package com.lorvirel.playerprp.playlist;

import android.content.Intent;
import android.os.Message;

import com.lorvirel.playerprp.ResultCallback;

final class PlaylistCreatedNotifier implements ResultCallback {
	final PlaylistFragment owner;

	private final String name;
	private final long playlistId;

	PlaylistCreatedNotifier(PlaylistFragment playlistFragment, String name, long playlistId) {
		owner = playlistFragment;
		this.name = name;
		this.playlistId = playlistId;
	}

	/**
	 * The result argument is ignored; only the name and id given at construction are sent.
	 */
	@Override
	public final void onResult(Object arg) {
		final Intent data = new Intent();
		data.putExtra("name", this.name);
		data.putExtra("plistid", this.playlistId);
		final Message msg = owner.playlistHandler.obtainMessage();
		msg.obj = data;
		owner.playlistHandler.sendMessage(msg);
	}
}
