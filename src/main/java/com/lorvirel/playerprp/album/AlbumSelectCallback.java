/*
 * Closes the fragment's progress dialog and, on a match, posts an Intent carrying the album id to
 * the fragment's handler.
 */
package com.lorvirel.playerprp.album;

import android.content.Intent;
import android.os.Message;

import com.lorvirel.playerprp.ResultCallback;

final class AlbumSelectCallback implements ResultCallback {
    final AlbumFragment album;
    private long albumId;

    public AlbumSelectCallback(AlbumFragment album, long albumId) {
        this.album = album;
        this.albumId = albumId;
    }

    @Override
    public final void onResult(Object result) {
        Boolean matched = (Boolean) result;
        if (album.progressDialog != null) {
            album.progressDialog.dismiss();
        }
        // A null or false result only dismisses the dialog; the message code and the "albumid"
        // extra go out only on true.
        if (matched != null && matched) {
            Intent intent = new Intent();
            intent.putExtra("albumid", albumId);
            Message message = album.handler.obtainMessage(15528);
            message.obj = intent;
            album.handler.sendMessage(message);
        }
    }
}
