/*
 * Receives a Boolean result for FolderListFragment and dismisses the fragment's progress dialog if
 * one exists. When the result is true, it sends message 11118 to the fragment's handler, carrying
 * an intent with the selected album id.
 */
package com.lorvirel.playerprp.folderbrowser;

import android.content.Intent;
import android.os.Message;

import com.lorvirel.playerprp.ResultCallback;

final class AlbumResultCallback implements ResultCallback {
    final FolderListFragment fragment;

    AlbumResultCallback(FolderListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResult(final Object object) {
        // The cast requires a Boolean or null; any other object throws ClassCastException.
        Boolean result = (Boolean) object;
        if (fragment.progressDialog != null)
            fragment.progressDialog.dismiss();
        // A null or false result stops here, with only the progress dialog closed.
        if (result != null && result) {
            Intent intent = new Intent();
            intent.putExtra("albumid", fragment.selectedAlbumId);
            Message message = fragment.handler.obtainMessage(11118);
            message.obj = intent;
            fragment.handler.sendMessage(message);
        }
    }

}
