package com.lorvirel.playerprp.equalizer;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.WindowManager;

import com.lorvirel.playerprp.R;

/**
 * This dialog handles choosing one of the effect's presets.
 */
public final class PresetPickerDialog extends AppCompatDialogFragment {

    public static PresetPickerDialog newInstance() {
        PresetPickerDialog frag = new PresetPickerDialog();
        frag.setArguments(new Bundle());
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast assumes the dialog is hosted by EqualizerActivity; any other host fails here.
        EqualizerActivity activity = (EqualizerActivity)getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.prompt_presets));
        // The list position of each name is used as the preset number in
        // PresetPickerClickListener, so this order must match supportsStrength.
        final String[] presetNames = activity.effectSession.getOptions();
        builder.setItems(presetNames, new PresetPickerClickListener(this, activity));
        AlertDialog dialog = builder.create();
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return dialog;
    }
}
