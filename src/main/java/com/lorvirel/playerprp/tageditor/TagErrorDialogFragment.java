/*
 * Shows a modal error naming a file path, whose only button closes the editor activity through
 * TagErrorClickListener.
 */
package com.lorvirel.playerprp.tageditor;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;

import com.lorvirel.playerprp.R;

public final class TagErrorDialogFragment extends AppCompatDialogFragment {

    public static TagErrorDialogFragment newInstance(String path) {
        TagErrorDialogFragment frag = new TagErrorDialogFragment();
        Bundle args = new Bundle();
        // The path travels in the fragment arguments, so onCreateDialog can read it back even
        // after the fragment is recreated.
        args.putString("path", path);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        Resources res = activity.getResources();
        String path = getArguments().getString("path");

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setMessage(
                String.format(res.getString(R.string.edittrack_error), path))
                .setTitle(res.getString(R.string.edittrack_error_title))
                .setCancelable(false).setPositiveButton(
                res.getString(R.string.edittrack_error_ack),
                new TagErrorClickListener(this, activity));

        // Both the builder and the fragment are made non-cancelable, so back presses and outside
        // touches leave the dialog up.
        setCancelable(false);
        return alertDialog.create();
    }
}
