/*
 * Builds the AVRCP support notice that AvrcpPreferenceListener shows. It is an AlertDialog with a
 * title, a message and a single OK button, and that button's AvrcpDialogCancelListener closes it.
 */
package com.lorvirel.playerprp.settings;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;

import com.lorvirel.playerprp.R;

public final class AvrcpSupportDialog extends AppCompatDialogFragment {
    /** The dialog that appears on Show. */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Create the builder with required paramaters
        Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // All strings come from the activity's resources. DialogFragment applies the fragment's
        // own cancelable flag, which the caller sets before show, to the dialog it hosts.
        builder.setMessage(
                activity.getString(R.string.avrcp_support_warning)).setTitle(
                activity.getString(R.string.avrcp_support_title)).setCancelable(true)
                .setPositiveButton(activity.getString(R.string.avrcp_support_ok),
                        new AvrcpDialogCancelListener(this));
        return builder.create();
    }
}
