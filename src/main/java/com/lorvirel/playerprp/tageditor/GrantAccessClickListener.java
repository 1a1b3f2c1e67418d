/*
 * Handles the grant button of the write error dialog by asking the system for a document tree with
 * request code 42, so the result returns to the activity's onActivityResult under that code.
 */
package com.lorvirel.playerprp.tageditor;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.widget.Toast;

import com.lorvirel.playerprp.R;

final class GrantAccessClickListener implements DialogInterface.OnClickListener {
    final WriteErrorDialogFragment dialog;
    final Activity activity;
    final Resources resources;

    GrantAccessClickListener(WriteErrorDialogFragment dialog, Activity activity,
            Resources resources) {
        this.dialog = dialog;
        this.activity = activity;
        this.resources = resources;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Intent openTreeIntent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
        // A launch failure is logged and reported in a short toast; the dialog is dismissed at the
        // end either way.
        try {
            this.activity.startActivityForResult(openTreeIntent, 42);
        } catch (Exception e) {
			Log.e("EditActivity", "Failed to launch activity: ", e);
            Toast.makeText(this.activity,
                    resources.getString(R.string.edittrack_error_notify_error),
                    Toast.LENGTH_SHORT).show();
        }

        this.dialog.dismiss();
    }
}
