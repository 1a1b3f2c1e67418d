/*
 * Positive-button handler for the DSP pack install prompt. It dismisses the dialog, then asks the
 * store to show the sound pack's details page with an ACTION_VIEW intent.
 */
package com.lorvirel.playerprp.dialogs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.lorvirel.playerprp.R;

final class SoundPackInstallListener implements DialogInterface.OnClickListener {
    final SoundPackDialog dialog;
    final Activity activity;

    SoundPackInstallListener(final SoundPackDialog dialog,
            final Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface,
            final int which) {
        dialogInterface.dismiss();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(
                "market://details?id=com.lorvirel.playerprp.soundpack"));
        // If no installed app handles the market: URI, startActivity throws
        // ActivityNotFoundException, and a short toast with the store-failure string is shown
        // instead.
        try {
            dialog.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, dialog.getResources().getString(
                    R.string.google_ps_failure), Toast.LENGTH_SHORT).show();
        }
    }
}
