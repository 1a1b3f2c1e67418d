/*
 * Grant-button handler for the write permission dialog. It launches the system document-tree
 * picker for a result with request code 42, shows an error toast if no picker exists, and closes
 * the dialog in both cases.
 */
package com.lorvirel.playerprp.settings;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.lorvirel.playerprp.R;

final class WritePermissionGrantListener implements DialogInterface.OnClickListener {
    final WritePermissionDialog dialog;
    final Activity activity;

    WritePermissionGrantListener(WritePermissionDialog dialog, Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        try {
            // Ask the user to grant write permission.
            activity.startActivityForResult(intent, 42);
        } catch (ActivityNotFoundException e) {
            // this.dialog is the fragment and supplies the string; the bare dialog below is the
            // DialogInterface parameter.
            Toast.makeText(activity, this.dialog.getString(R.string.grant_write_permission_error),
                    Toast.LENGTH_SHORT).show();
        }

        // Runs after success or failure. Any picker result arrives later in the activity's
        // onActivityResult with request code 42.
        dialog.cancel();
    }
}
