/*
 * Finishes a genre art pick: it dismisses the fragment's progress dialog if there is one and, on
 * success, posts a handler message. The message carries an Intent with the genre name under
 * "genre" and the id under "genreid".
 */
package com.lorvirel.playerprp.genre;

import android.content.Intent;
import android.os.Message;

import com.lorvirel.playerprp.ResultCallback;

final class PickResultCallback implements ResultCallback {
    final GenreListFragment fragment;
    private long genreId;
    private String genreName;

    PickResultCallback(GenreListFragment fragment, long genreId, String genreName) {
        this.fragment = fragment;
        this.genreId = genreId;
        this.genreName = genreName;
    }

    @Override
    public void onResult(Object result) {

        Boolean success = (Boolean) result;

        if (this.fragment.progressDialog != null) {
            this.fragment.progressDialog.dismiss();
        }

        // A null result counts as failure, so no message is sent.
        if (success != null && success) {
            final Intent intent = new Intent();
            intent.putExtra("genre", genreName);
            intent.putExtra("genreid", genreId);
            // Sending through the handler queues the follow-up work instead of running it inside
            // this callback.
            Message msg = this.fragment.handler
                    .obtainMessage(16428);
            msg.obj = intent;
            this.fragment.handler.sendMessage(msg);
        }
    }
}
