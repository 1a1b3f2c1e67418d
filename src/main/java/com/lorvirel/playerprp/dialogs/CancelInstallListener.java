/*
 * Negative-button handler for the DSP pack install prompt. It sets the use-DSP-pack setting to
 * false, calls flush on the settings, and then dismisses the dialog.
 */
package com.lorvirel.playerprp.dialogs;

import android.content.DialogInterface;

import com.lorvirel.playerprp.settings.PlayerProSettings;

final class CancelInstallListener implements DialogInterface.OnClickListener {
    final SoundPackDialog dialog;
    final PlayerProSettings settings;

    CancelInstallListener(final SoundPackDialog dialog,
            final PlayerProSettings settings) {
        this.dialog = dialog;
        this.settings = settings;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface,
            final int which) {
        settings.setUseDspPack(false);
        settings.flush();
        dialogInterface.dismiss();
    }
}
