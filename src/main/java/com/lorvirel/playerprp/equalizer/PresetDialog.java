/*
 * Asks for a preset name, either to save the current equalizer settings or, in mode 2, to rename
 * the selected preset. The hosting activity must be EqualizerActivity, whose engine and
 * selectedPreset fill the text field. PresetNameWatcher enables the confirm button as the name
 * changes, and PresetSaveListener applies the name.
 */
package com.lorvirel.playerprp.equalizer;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvirel.playerprp.R;

import java.util.Arrays;
import java.util.List;

public final class PresetDialog
extends AppCompatDialogFragment {
    public static PresetDialog newInstance(int mode) {
        PresetDialog presetDialog = new PresetDialog();
        Bundle bundle = new Bundle();
        // The mode is kept in the arguments under "id" so it survives fragment recreation.
        bundle.putInt("id", mode);
        presetDialog.setArguments(bundle);
        return presetDialog;
    }

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        // The cast throws ClassCastException if the dialog is hosted by any other activity.
        EqualizerActivity equalizerActivity = (EqualizerActivity)this.getActivity();
        View view = equalizerActivity.getLayoutInflater().inflate(R.layout.eq_edit_preset, null);
        TextView textView = (TextView)view.findViewById(R.id.prompt);
        EditText editText = (EditText)view.findViewById(R.id.preset);
        AlertDialog.Builder builder = new AlertDialog.Builder(equalizerActivity);
        int mode = this.getArguments().getInt("id");
        // Mode 2 gets the rename title and any other mode the save title. The button text is
        // chosen by mode 2 as well.
        String title = equalizerActivity.getString(mode == 2 ? R.string.rename_preset_title : R.string.save_preset_title);
        builder.setTitle(title);
        String positiveText = equalizerActivity.getString(mode == 2 ? R.string.rename_preset_rename : R.string.save_preset_save);
        builder.setPositiveButton(positiveText, new PresetSaveListener(this, editText, mode, equalizerActivity)).setNegativeButton(equalizerActivity.getString(R.string.rename_preset_cancel), new PresetCancelListener(this));
        builder.setView(view);
        AlertDialog alertDialog = builder.create();
        // Rename starts from the selected preset's name; save starts from the engine's default
        // name.
        String presetName = mode == 2 ? equalizerActivity.selectedPreset : equalizerActivity.engine.getDefaultPresetName();
        String prompt = mode == 2 ? String.format(this.getString(R.string.rename_preset_text_prompt), new Object[]{presetName}) : this.getString(R.string.save_preset_text_prompt);
        textView.setText(prompt);
        // The list of existing names is taken once, when the dialog is built.
        List presetNames = Arrays.asList(equalizerActivity.engine.getAvailablePresets());
        editText.setText(presetName);
        editText.addTextChangedListener(new PresetNameWatcher(this, editText, alertDialog, mode, presetName, equalizerActivity, presetNames));
        // The dialog window is always fullscreen.
        alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return alertDialog;
    }
}
