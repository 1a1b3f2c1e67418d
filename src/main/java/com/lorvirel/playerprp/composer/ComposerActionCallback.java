/*
 * Receives the boolean result of a composer artwork action and dismisses the fragment's progress
 * dialog. Only when the result is true does it post message 15528, with an intent carrying the
 * composer name, to the fragment's handler; a null or false result posts nothing.
 */
package com.lorvirel.playerprp.composer;

import android.content.Intent;
import android.os.Message;

import com.lorvirel.playerprp.ResultCallback;

final class ComposerActionCallback implements ResultCallback {
    final ComposerGridFragment fragment;
    private final String composer;

    ComposerActionCallback(ComposerGridFragment fragment, String composer) {
        this.fragment = fragment;
        this.composer = composer;
    }

    @Override
    public final void onResult(Object args) {
        Boolean result = (Boolean) args;
        // The dialog is dismissed before the result is checked, so it closes on success and
        // failure alike.
        if (fragment.progressDialog != null) {
            fragment.progressDialog.dismiss();
        }
        if (result != null && result) {
            Intent intent = new Intent();
            intent.putExtra("composer", composer);
            Message msg = fragment.handler.obtainMessage(15528);
            msg.obj = intent;
            fragment.handler.sendMessage(msg);
        }
    }
}
