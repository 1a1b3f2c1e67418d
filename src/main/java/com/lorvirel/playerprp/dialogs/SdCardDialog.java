/*
 * Asks a yes/no question about the SD card in an alert built non-cancelable. Both buttons receive
 * the same settings object obtained for the activity. Each answer marks the SD card warning as
 * done and flushes the settings. The yes handler is also given the activity, so it can open a
 * store page and show a toast if that fails.
 */
package com.lorvirel.playerprp.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;

import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.settings.PlayerProSettings;

public final class SdCardDialog extends AppCompatDialogFragment {

    /**
     * @return a new instance of the dialog.
     */
    public static SdCardDialog newInstance() {
        SdCardDialog frag = new SdCardDialog();
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState) {
        Activity activity = getActivity();
        Resources res = activity.getResources();
        // This one instance is shared by both listeners, so both answers write through the same
        // settings object.
        PlayerProSettings settings = PlayerProSettings.forContext(activity);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(res.getString(R.string.playerpro_sdcard_msg))
                .setTitle(res.getString(R.string.playerpro_sdcard_title))
                .setCancelable(false)
                .setPositiveButton(res
                        .getString(R.string.playerpro_sdcard_yes),
                        new SdCardYesListener(this, settings, activity))
                .setNegativeButton(res
                        .getString(R.string.playerpro_sdcard_no),
                        new SdCardNoListener(this, settings));
        return builder.create();
    }
}
