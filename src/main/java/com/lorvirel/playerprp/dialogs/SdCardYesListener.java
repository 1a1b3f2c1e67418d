/*
 * Positive-button handler for the SD card dialog. It records the warning as answered, dismisses
 * the dialog, and then opens a store details page with an ACTION_VIEW intent.
 */
package com.lorvirel.playerprp.dialogs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.settings.PlayerProSettings;

final class SdCardYesListener implements DialogInterface.OnClickListener {
    final SdCardDialog dialog;
    final PlayerProSettings settings;
    final Activity activity;

    SdCardYesListener(final SdCardDialog dialog,
            final PlayerProSettings settings, final Activity activity) {
        this.dialog = dialog;
        this.settings = settings;
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface,
            final int which) {
        // The warning is recorded before the launch attempt, so it counts as answered even when
        // the store cannot be opened.
        settings.markSdcardWarningDone();
        settings.flush();
        dialogInterface.dismiss();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(
                "market://details?id=com.lorvirel.playerprp.widgetpack"));
        // If no installed app handles the market: URI, startActivity throws
        // ActivityNotFoundException, and a short failure toast is shown instead.
        try {
            dialog.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, dialog.getResources().getString(
                    R.string.google_ps_failure), Toast.LENGTH_SHORT).show();
        }
    }
}
