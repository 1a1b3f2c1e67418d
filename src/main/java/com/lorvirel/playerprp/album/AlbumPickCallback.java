/*
 * Receives the outcome of an album-art request as a Boolean. A null or false result only closes
 * the dialog.
 */
package com.lorvirel.playerprp.album;

import android.content.Intent;
import android.os.Message;

import com.lorvirel.playerprp.ResultCallback;

/**
 * Dismisses the progress dialog and, on success, posts the album id
 * to the controller's handler.
 *
 */
final class AlbumPickCallback implements ResultCallback {
    final AlbumGridFragment controller;
	private long albumId;

    public AlbumPickCallback(AlbumGridFragment controller, long albumId) {
        this.controller = controller;
		this.albumId = albumId;
	}

	@Override
	public final void onResult(Object result) {
		Boolean supportsUpdate = (Boolean) result;
        // The dialog may be null. When present, it is dismissed whatever the result.
        if (controller.progressDialog != null) {
			controller.progressDialog.dismiss();
		}
        // Null is tested first, so a missing result does not throw on unboxing.
        if (supportsUpdate != null && supportsUpdate) {
			Intent intent = new Intent();
			intent.putExtra("albumid", albumId);
	        // The id travels in an "albumid" extra, the key the handler reads.
	        Message message = controller.handler.obtainMessage(15528);
	        message.obj = intent;
			controller.handler.sendMessage(message);
		}
	}
}
