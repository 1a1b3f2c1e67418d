/*
 * Builds a non-cancelable alert asking the user to grant the write-settings permission. The grant
 * button dismisses the alert and notifies a GrantPermissionCallback; the cancel button only
 * dismisses it. The callback is the target fragment when one is set, otherwise the hosting
 * activity, so one of them must implement the interface or the cast throws ClassCastException.
 */
package com.lorvirel.playerprp.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;

import com.lorvirel.playerprp.R;

public final class GrantWriteSettingsDialog extends AppCompatDialogFragment {
    public static GrantWriteSettingsDialog newInstance() {
        GrantWriteSettingsDialog f = new GrantWriteSettingsDialog();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        // A target fragment takes precedence; the activity is cast only when no target fragment is
        // set.
        final GrantPermissionCallback callback = (GrantPermissionCallback) getTargetFragment();
        final GrantPermissionCallback cb = callback != null ? callback : (GrantPermissionCallback)activity;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(this.getString(R.string.grant_write_settings_permission_title))
               .setMessage(this.getString(R.string.grant_write_settings_permission_msg))
               .setCancelable(false)
               .setPositiveButton(this.getString(R.string.grant_write_permission_grant),
                                  new GrantWriteSettingsGrantListener(this, cb))
               .setNegativeButton(this.getString(R.string.grant_write_permission_cancel),
                                  new GrantWriteSettingsCancelListener(this));

        return builder.create();
    }
}
