/*
 * Closes the fragment's progress dialog, if any, whenever a result arrives, then on a true result
 * hands the composer name to the fragment's handler on a new Intent.
 */
package com.lorvirel.playerprp.composer;

import android.content.Intent;
import android.os.Message;

import com.lorvirel.playerprp.ResultCallback;

final class ComposerDialogCallback implements ResultCallback {
    final ComposerFragment owner;
    private final String composer;

    ComposerDialogCallback(final ComposerFragment composerFragment,
            String selectedComposer) {
        owner = composerFragment;
        composer = selectedComposer;
    }

    @Override
    public final void onResult(Object result) {
        // A result that is not a Boolean fails this cast with ClassCastException.
        Boolean status = (Boolean) result;
        if (owner.progressDialog != null) {
            owner.progressDialog.dismiss();
        }
        // Null or false results stop here. On success, handler receives message 15528 with the
        // composer name in an extra.
        if (status != null && status) {
            Intent intent = new Intent();
            intent.putExtra("composer", composer);
            // obtainMessage and sendMessage queue the work on the handler's Looper rather than
            // running it here.
            Message msg = owner.handler
                    .obtainMessage(15528);
            msg.obj = intent;
            owner.handler.sendMessage(msg);
        }
    }
}
