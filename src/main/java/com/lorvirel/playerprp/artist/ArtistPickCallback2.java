/*
 * Completion callback for an artist art pick: it dismisses the fragment's progress dialog if there
 * is one, and only on a true result packs the artist name and id into an Intent sent to the
 * fragment's handler as message 15528.
 */
package com.lorvirel.playerprp.artist;

import android.content.Intent;
import android.os.Message;

import com.lorvirel.playerprp.ResultCallback;

final class ArtistPickCallback2 implements ResultCallback {
    final ArtistListFragment owner;
    private long artistId;
    private String artistName;

    ArtistPickCallback2(ArtistListFragment fragment, long artistId, String artistName) {
        super();
        this.owner = fragment;
        this.artistId = artistId;
        this.artistName = artistName;
    }

    @Override
    public final void onResult(Object result) {
        Boolean success = (Boolean) result;
        if(this.owner.progressDialog != null) {
            this.owner.progressDialog.dismiss();
        }

        // A null or false result only closes the dialog.
        if(success != null && success) {
            Intent intent = new Intent();
            intent.putExtra("artist", this.artistName);
            intent.putExtra("artistid", this.artistId);
            Message message = this.owner.handler.obtainMessage(15528);
            message.obj = intent;
            this.owner.handler.sendMessage(message);
        }
    }
}
