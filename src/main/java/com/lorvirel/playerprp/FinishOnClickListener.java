/*
 * Dialog button listener that finishes the activity owning the given handler. PlaybackHandler uses
 * it as the only button of its non-cancelable service-start error dialog.
 */
package com.lorvirel.playerprp;

import android.content.DialogInterface;

final class FinishOnClickListener implements DialogInterface.OnClickListener {
    final PlaybackHandler handler;

    FinishOnClickListener(PlaybackHandler playbackHandler) {
        handler = playbackHandler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        handler.activity.finish();
    }
}
