/*
 * Turns the Integer result of the artist art scan task into a short toast: a plural success
 * message carrying the count, or a fixed failure message.
 */
package com.lorvirel.playerprp.settings;

import android.app.Activity;
import android.content.res.Resources;
import android.widget.Toast;

import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.ResultCallback;

final class ArtistArtDownloadCallback implements ResultCallback {
    final ArtistArtDownloadClickListener clickListener;
    final Activity activity;
    final Resources resources;

    ArtistArtDownloadCallback(ArtistArtDownloadClickListener clickListener, Activity activity, Resources resources) {
        this.clickListener = clickListener;
        this.activity = activity;
        this.resources = resources;
    }

    @Override
    public final void onResult(Object result) {
        Integer output = (Integer)result;
        String toastMessage;
        // Null and zero both count as failure; a result of 5 picks the artist_now_success form for
        // 5 and also fills 5 in as the format argument.
        if (output != null && output != 0) {
            toastMessage = resources.getQuantityString(R.plurals.artist_now_success,
                    output,
                    output);
        } else {
            toastMessage = resources.getString(R.string.artist_now_failure);
        }
        Toast.makeText(activity, toastMessage, Toast.LENGTH_SHORT).show();
    }

}
