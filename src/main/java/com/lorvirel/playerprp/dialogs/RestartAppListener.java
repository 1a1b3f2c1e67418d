/*
 * Positive-button handler for the DSP pack upgrade prompt. It dismisses the dialog, calls
 * MusicUtils.quitAndKill with the activity, and then finishes that activity.
 */
package com.lorvirel.playerprp.dialogs;

import android.app.Activity;
import android.content.DialogInterface;

import com.lorvirel.playerprp.MusicUtils;

final class RestartAppListener implements DialogInterface.OnClickListener {
    final SoundPackDialog dialog;
    final Activity activity;

    RestartAppListener(final SoundPackDialog dialog,
            final Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface,
            final int which) {
        dialogInterface.dismiss();
        MusicUtils.quitAndKill(activity);
        activity.finish();
    }
}
