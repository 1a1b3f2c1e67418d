/*
 * Runs when an album job reports back: it closes the fragment's progress dialog if one is showing,
 * and only on success posts message 15528 to the fragment's handler with an Intent holding the
 * album id under "albumid".
 */
package com.lorvirel.playerprp.track;

import android.content.Intent;
import android.os.Message;

import com.lorvirel.playerprp.ResultCallback;

/* package */final class AlbumSelectedCallback implements ResultCallback {
    final QueryListFragment fragment;
    private final long albumId;

    AlbumSelectedCallback(QueryListFragment fragment, long albumId) {
        this.fragment = fragment;
        this.albumId = albumId;
    }

    @Override
    public final void onResult(Object result) {
        // The result must be a Boolean or null, and null counts as failure, so no message is sent.
        Boolean success = (Boolean) result;
        if (fragment.progressDialog != null) {
            fragment.progressDialog.dismiss();
        }

        if (success != null && success) {
            Intent intent = new Intent();
            intent.putExtra("albumid", albumId);
            Message message = fragment.messageHandler.obtainMessage(15528);
            message.obj = intent;
            fragment.messageHandler.sendMessage(message);
        }
    }
}
