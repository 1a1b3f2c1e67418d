/*
 * Builds the media store refresh notice as a dialog fragment. It is a cancelable AlertDialog with
 * a title, a message and one OK button whose TriggerRefreshCancelListener closes it.
 */
package com.lorvirel.playerprp.settings;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;

import com.lorvirel.playerprp.R;

public final class TriggerRefreshDialog extends AppCompatDialogFragment {
    /** The dialog that appears on Show. */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Create the builder with required parameters
        Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Each setter returns the builder, so the calls chain. create() then turns the collected
        // settings into the dialog that the fragment hosts.
        builder.setMessage(activity.getString(R.string.trigger_refresh_mediastore_msg))
                .setTitle(activity.getString(R.string.trigger_refresh_mediastore_title))
                .setCancelable(true)
                .setPositiveButton(activity.getString(R.string.trigger_refresh_mediastore_ok),
                        new TriggerRefreshCancelListener(this));
        return builder.create();
    }
}
