/*
 * Builds the equalizer menu as a three-item AlertDialog whose clicks go to EqMenuClickListener; it
 * casts its host to EqualizerActivity, so the cast fails if it is shown from any other activity.
 */
package com.lorvirel.playerprp.equalizer;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.WindowManager;

import com.lorvirel.playerprp.R;

/**
 * This is the main equalizer menu dialog.
 */
public final class EqMenuDialog extends AppCompatDialogFragment {

    public static EqMenuDialog newInstance() {
        EqMenuDialog frag = new EqMenuDialog();
        frag.setArguments(new Bundle());
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        EqualizerActivity activity = (EqualizerActivity)getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Item order defines the indexes EqMenuClickListener switches on: 0 reset, 1 edit, 2 save.
        final String[] eqMenuItems = new String[] { getString(R.string.eq_reset),
                getString(R.string.eq_edit), getString(R.string.eq_save) };
        builder.setTitle(activity.getString(R.string.eq_menu));
        builder.setItems(eqMenuItems, new EqMenuClickListener(this, activity));
        AlertDialog dialog = builder.create();
        // The fullscreen flag is set on the dialog's own window so the status bar stays hidden
        // while it is shown.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return dialog;
    }
}
