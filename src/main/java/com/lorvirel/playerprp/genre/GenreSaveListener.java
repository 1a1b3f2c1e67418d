/*
 * Receives the outcome of saving a genre's art for GenreGridFragment. It dismisses the host's
 * progress dialog, and on success posts code 16428 to the host's handler with an Intent in the
 * same "genre"/"genreid" shape that ArtMessageHandler reads.
 */
package com.lorvirel.playerprp.genre;

import android.content.Intent;
import android.os.Message;

import com.lorvirel.playerprp.ResultCallback;

final class GenreSaveListener implements ResultCallback {
    final GenreGridFragment genreHost;
    private long genreId;
    private String genreName;

    GenreSaveListener(GenreGridFragment act, long id, String name) {
        genreHost = act;
        genreId = id;
        genreName = name;
    }

    @Override
    public final void onResult(Object obj) {
        Boolean result = (Boolean) obj;
        if (genreHost.progressDialog != null) {
            genreHost.progressDialog.dismiss();
        }
        // A null or false result only closes the dialog, and no refresh message is sent.
        if (result != null && result) {
            Intent refreshIntent = new Intent();
            refreshIntent.putExtra("genre", genreName);
            refreshIntent.putExtra("genreid", genreId);
            Message msg = genreHost.handler.obtainMessage(16428);
            msg.obj = refreshIntent;
            genreHost.handler.sendMessage(msg);
        }
    }
}
