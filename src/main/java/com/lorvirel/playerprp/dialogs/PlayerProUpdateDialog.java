/*
 * Shows an update notice as an alert built non-cancelable, with a title, a message and a single
 * acknowledge button. Pressing the button runs AckDismissListener, which only closes the dialog;
 * nothing is reported back to the activity. newInstance attaches an empty argument bundle.
 */
package com.lorvirel.playerprp.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;

import com.lorvirel.playerprp.R;

public final class PlayerProUpdateDialog extends AppCompatDialogFragment {

    /**
     * @return a new instance of the dialog.
     */
    public static PlayerProUpdateDialog newInstance() {
        PlayerProUpdateDialog frag = new PlayerProUpdateDialog();
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState) {
        Activity activity = getActivity();
        Resources res = activity.getResources();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // All strings come from the activity's resources, so the fragment must be attached to an
        // activity when the dialog is created.
        builder.setMessage(res.getString(R.string.playerpro_update_msg))

                .setTitle(res.getString(R.string.playerpro_update_title))
                .setCancelable(false)
                .setPositiveButton(res.getString(R.string.playerpro_ack),
                        new AckDismissListener(this));
        return builder.create();
    }
}
