/*
 * Negative-button handler for the SD card dialog. It marks the SD card warning as done, calls
 * flush on the settings, and then dismisses the dialog.
 */
package com.lorvirel.playerprp.dialogs;

import android.content.DialogInterface;

import com.lorvirel.playerprp.settings.PlayerProSettings;

final class SdCardNoListener implements DialogInterface.OnClickListener {
    final SdCardDialog dialog;
    final PlayerProSettings settings;

    SdCardNoListener(final SdCardDialog dialog,
            final PlayerProSettings settings) {
        this.dialog = dialog;
        this.settings = settings;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface,
            final int which) {
        settings.markSdcardWarningDone();
        settings.flush();
        dialogInterface.dismiss();
    }
}
