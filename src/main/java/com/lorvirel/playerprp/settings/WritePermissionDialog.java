/*
 * Builds the dialog asking the user to grant write access. It is a cancelable AlertDialog whose
 * grant button uses WritePermissionGrantListener to open the document-tree picker from the host
 * activity, and whose cancel button only closes it.
 */
package com.lorvirel.playerprp.settings;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;

import com.lorvirel.playerprp.R;

public final class WritePermissionDialog extends AppCompatDialogFragment {
    /** The dialog that appears on Show. */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Create the builder with required paramaters
        Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The grant listener gets the activity so the picker's result comes back to that activity,
        // and this fragment so it can read strings.
        builder.setMessage(
                activity.getString(R.string.grant_write_permission_popup_msg)).setTitle(
                activity.getString(R.string.grant_write_permission_popup_title))
                .setCancelable(true)
                .setPositiveButton(
                        activity.getString(R.string.grant_write_permission_grant),
                        new WritePermissionGrantListener(this, activity))
                .setNegativeButton(
                        activity.getString(R.string.grant_write_permission_cancel),
                        new WritePermissionCancelListener(this));
        return builder.create();
    }
}
