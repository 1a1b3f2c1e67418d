/*
 * Shows a blocking technical-error message whose only way out is the acknowledge button, which
 * finishes the host activity through TechnicalErrorAckListener.
 */
package com.lorvirel.playerprp.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;

import com.lorvirel.playerprp.R;

public final class TechnicalErrorDialog extends AppCompatDialogFragment {
    public static TechnicalErrorDialog newInstance() {
        TechnicalErrorDialog f = new TechnicalErrorDialog();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // The activity is captured here and handed to the listener, which finishes it.
        final Activity activity = getActivity();
        Resources res = activity.getResources();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Both the fragment and the dialog are non-cancelable, so back presses and outside taps
        // cannot close the error while leaving the activity running behind it.
        setCancelable(false);
        builder.setMessage(res.getString(R.string.technical_error))
               .setTitle(res.getString(R.string.technical_error_title))
               .setCancelable(false)
               .setPositiveButton(res.getString(R.string.technical_error_ack),
                                  new TechnicalErrorAckListener(this, activity));

        return builder.create();
    }
}
