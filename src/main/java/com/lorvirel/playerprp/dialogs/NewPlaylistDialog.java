/*
 * Shows a two-item list of playlist kinds, normal or smart, and passes the tapped choice to
 * NewPlaylistTypeClickListener, which reports a type code. The receiver is the target fragment
 * when one is set. Otherwise it is the host activity, which must implement NewPlaylistListener or
 * the cast fails.
 */
package com.lorvirel.playerprp.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;

import com.lorvirel.playerprp.R;

/**
 * This is the dialog used for creating a playlist of a certain type.
 */
public final class NewPlaylistDialog extends AppCompatDialogFragment {

    /**
     * @return a new instance of the dialog.
     */
    public static NewPlaylistDialog newInstance() {
        NewPlaylistDialog frag = new NewPlaylistDialog();
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState) {
        Activity activity = getActivity();
        Resources res = activity.getResources();
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);

        Bundle args = getArguments();
        args.getBoolean("hasalbum", true);

        // Item order matters: the click listener maps position 0 to type 80 and position 1 to type
        // 81.
        String[] items = new String[] {
                res.getString(R.string.normal_playlist),
                res.getString(R.string.smart_playlist)};

        NewPlaylistListener listener = (NewPlaylistListener)
                getTargetFragment();
        if (listener == null)
            listener = (NewPlaylistListener) activity;

        dialogBuilder.setTitle(R.string.new_playlist)
                .setItems(items, new NewPlaylistTypeClickListener(this,
                        listener));

        return dialogBuilder.create();
    }
}
