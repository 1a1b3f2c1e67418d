/*
 * Shows the actions list for the preset named in activity.selectedPreset, which also serves as the
 * dialog title. The items come from the presets_actions string array, and clicks go to
 * PresetActionsClickListener.
 */
package com.lorvirel.playerprp.equalizer;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.WindowManager;

import com.lorvirel.playerprp.R;

/**
 * This is the actions dialog shown for a preset chosen for editing.
 */
public final class PresetActionsDialog extends AppCompatDialogFragment {

    public static PresetActionsDialog newInstance() {
        PresetActionsDialog frag = new PresetActionsDialog();
        frag.setArguments(new Bundle());
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        EqualizerActivity activity = (EqualizerActivity)getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.selectedPreset);
        // PresetActionsClickListener treats position 0 as rename and any other position as delete,
        // so the array order must match.
        builder.setItems(activity.getResources().getStringArray(R.array.presets_actions),
                new PresetActionsClickListener(this, activity));
        AlertDialog dialog = builder.create();
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return dialog;
    }
}
