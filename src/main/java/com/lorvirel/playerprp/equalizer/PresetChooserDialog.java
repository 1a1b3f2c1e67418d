/*
 * Builds the preset list dialog according to the id argument. Id 3 titles it for editing and lists
 * engine.getPresetNames, and any other id lists engine.getAvailablePresets. The same array goes to
 * PresetChooserClickListener along with the id, so the click positions and the listener's mode
 * match what was shown.
 */
package com.lorvirel.playerprp.equalizer;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.WindowManager;

import com.lorvirel.playerprp.R;

/**
 * This is the main dialog for handling presets list. It is shown
 * either for loading presets or editing a preset.
 */
public final class PresetChooserDialog extends AppCompatDialogFragment {

    public static PresetChooserDialog newInstance(int id) {
        PresetChooserDialog frag = new PresetChooserDialog();
        Bundle args = new Bundle();
        // Storing the mode in the arguments bundle keeps it when the fragment is recreated.
        args.putInt("id", id);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        EqualizerActivity activity = (EqualizerActivity)getActivity();
        int id = getArguments().getInt("id");
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(id == 3 ? R.string.edit_preset_title : R.string.prompt_presets));
        final String[] presetNames = id == 3 ? activity.engine.getPresetNames()
                : activity.engine.getAvailablePresets();
        builder.setItems(presetNames, new PresetChooserClickListener(this, id, activity, presetNames));
        AlertDialog dialog = builder.create();
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return dialog;
    }
}
