/*
 * Shows the permission information as an alert built non-cancelable, with a single acknowledge
 * button. AckPermissionListener handles that button: it notifies the host activity through
 * PermissionInfoCallback and then dismisses this fragment. newInstance attaches an empty argument
 * bundle, and no arguments are read.
 */
package com.lorvirel.playerprp.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;

import com.lorvirel.playerprp.R;

/**
 * This is the dialog for providing information about permissions.
 */
public final class PermissionInfoDialog extends AppCompatDialogFragment {

    /**
     * @return a new instance of the dialog.
     */
    public static PermissionInfoDialog newInstance() {
        PermissionInfoDialog frag = new PermissionInfoDialog();
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.ppo_permission_info_msg))
                .setTitle(getString(R.string.ppo_permission_info_title))
                .setCancelable(false)
                .setPositiveButton(
                        getString(R.string.playerpro_ack),
                        new AckPermissionListener(this));
        return builder.create();
    }
}
