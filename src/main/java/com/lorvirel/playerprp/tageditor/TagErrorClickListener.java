/*
 * Handles the acknowledge button of the tag error dialog by finishing the host activity; the
 * dialog offers no other way out.
 */
package com.lorvirel.playerprp.tageditor;

import android.app.Activity;
import android.content.DialogInterface;

final class TagErrorClickListener implements DialogInterface.OnClickListener {
    final TagErrorDialogFragment dialog;
    final Activity activity;

    TagErrorClickListener(TagErrorDialogFragment tagErrorDialogFragment,
            Activity activity) {
        this.dialog = tagErrorDialogFragment;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.activity.finish();
    }
}
