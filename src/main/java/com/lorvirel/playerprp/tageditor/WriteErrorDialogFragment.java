/*
 * Shows a modal write error offering two choices: the grant button runs GrantAccessClickListener
 * to request a document tree, and the cancel button finishes the activity through
 * WriteErrorCancelListener.
 */
package com.lorvirel.playerprp.tageditor;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;

import com.lorvirel.playerprp.R;

public final class WriteErrorDialogFragment extends AppCompatDialogFragment {
    public static WriteErrorDialogFragment newInstance(String path) {
        WriteErrorDialogFragment frag = new WriteErrorDialogFragment();
        Bundle args = new Bundle();
        // The path is kept in the fragment arguments and may be null.
        args.putString("path", path);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        String msg;
        Activity activity = getActivity();
        Resources res = activity.getResources();
        String path = getArguments().getString("path");

        // A null path selects the message meant for several files; otherwise the path is formatted
        // into the single-file message.
        if (path != null) {
            msg = String.format(res.getString(R.string.edittrack_write_error), path);
        } else {
            msg = res.getString(R.string.edittrack_write_error_multiple);
        }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setMessage(msg)
                .setTitle(res.getString(R.string.edittrack_write_error_title))
                .setCancelable(false).setPositiveButton(
                res.getString(R.string.edittrack_error_grant),
                new GrantAccessClickListener(this, activity, res))
                .setNegativeButton(res.getString(R.string.edittrack_error_cancel),
                        new WriteErrorCancelListener(this, activity));

        // The fragment itself is also non-cancelable, so the user must pick one of the two
        // buttons.
        setCancelable(false);
        return alertDialog.create();
    }
}
