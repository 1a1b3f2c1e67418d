/*
 * Acknowledging the technical error finishes the activity passed in when the dialog was built,
 * ending that screen rather than returning to it.
 */
package com.lorvirel.playerprp.dialogs;

import android.app.Activity;
import android.content.DialogInterface;

final class TechnicalErrorAckListener implements DialogInterface.OnClickListener {
    TechnicalErrorAckListener(TechnicalErrorDialog dialog,
                              Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        activity.finish();
    }

    private final TechnicalErrorDialog dialog;
    private final Activity activity;
}
