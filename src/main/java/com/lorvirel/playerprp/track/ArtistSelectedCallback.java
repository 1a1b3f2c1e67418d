/*
 * Follows the same flow as the album callback but for an artist: it dismisses any progress dialog,
 * then, only for a true result, sends message 15531 whose Intent carries the artist name under
 * "artist" and the id under "artistid".
 */
package com.lorvirel.playerprp.track;

import android.content.Intent;
import android.os.Message;

import com.lorvirel.playerprp.ResultCallback;

final class ArtistSelectedCallback implements ResultCallback {
    final QueryListFragment fragment;
    private final long artistId;
    private final String artistName;

    ArtistSelectedCallback(QueryListFragment fragment, long artistId, String artistName) {
        this.fragment = fragment;
        this.artistId = artistId;
        this.artistName = artistName;
    }

    @Override
    public final void onResult(Object result) {
        // Any result other than a Boolean or null fails this cast, and a null result skips the
        // message.
        Boolean success = (Boolean) result;
        if (fragment.progressDialog != null) {
            fragment.progressDialog.dismiss();
        }

        if (success != null && success) {
            Intent intent = new Intent();
            intent.putExtra("artist", artistName);
            intent.putExtra("artistid", artistId);
            Message message = fragment.messageHandler.obtainMessage(15531);
            message.obj = intent;
            fragment.messageHandler.sendMessage(message);
        }
    }
}
