/*
 * Builds the DSP sound pack prompt, whose text and button handlers depend on the pack state from
 * DspPackLoader. Each of states 3, 4, 6 and 5 pairs a positive handler with a negative one.
 * Upgrade and activation restart through quitAndKill, while update and install open the pack's
 * store page. Each negative handler sets the use-DSP-pack setting to false and flushes the
 * settings. The settings object and the activity are passed to the listeners when the dialog is
 * built.
 */
package com.lorvirel.playerprp.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;

import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.settings.PlayerProSettings;
import com.lorvirel.playerprp.soundpack.DspPackLoader;

public final class SoundPackDialog extends AppCompatDialogFragment {

    /**
     * @return a new instance of the dialog.
     */
    public static SoundPackDialog newInstance() {
        SoundPackDialog frag = new SoundPackDialog();
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState) {
        Activity activity = getActivity();
        Resources res = activity.getResources();
        PlayerProSettings settings = PlayerProSettings.forContext(activity);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        // The state is read once, when the dialog is created, and the chosen branch fixes the text
        // and handlers for that dialog.
        int packState = DspPackLoader.getPackState(activity, settings);

        // State 3 (upgrade required): yes goes to RestartAppListener, no goes to
        // CancelUpgradeListener.
        if (packState == 3) {
            dialogBuilder.setMessage(
                    res.getString(R.string.dsp_pack_upgrade_required_warning))
                    .setTitle(res.getString(
                            R.string.dsp_pack_upgrade_required_title))
                    .setCancelable(false)
                    .setPositiveButton(res.getString(
                            R.string.dsp_pack_restart_yes),
                            new RestartAppListener(this, activity))
                    .setNegativeButton(res.getString(
                            R.string.dsp_pack_restart_no),
                            new CancelUpgradeListener(this, settings));
        } else if (packState == 4) {
            // State 4 (update required) has the same layout as state 3, but yes opens the store
            // page instead of restarting.
            dialogBuilder.setMessage(
                    res.getString(R.string.dsp_pack_update_required_warning))
                    .setTitle(res.getString(
                            R.string.dsp_pack_update_required_title))
                    .setCancelable(false)
                    .setPositiveButton(res.getString(
                            R.string.dsp_pack_restart_yes),
                            new SoundPackUpdateListener(this, activity))
                    .setNegativeButton(res.getString(
                            R.string.dsp_pack_restart_no),
                            new CancelUpdateListener(this, settings));
        } else if (packState == 6) {
            // State 6 (install): yes opens the store page through SoundPackInstallListener, no
            // turns the pack setting off.
            dialogBuilder.setMessage(
                    res.getString(R.string.dsp_pack_install_warning))
                    .setTitle(res.getString(
                            R.string.dsp_pack_install_title))
                    .setCancelable(false)
                    .setPositiveButton(res.getString(
                            R.string.dsp_pack_restart_yes),
                            new SoundPackInstallListener(this, activity))
                    .setNegativeButton(res.getString(
                            R.string.dsp_pack_restart_no),
                            new CancelInstallListener(this, settings));
        } else if (packState == 5) {
            // State 5 (activation): yes restarts through SoundPackActivateListener, in the same
            // way as state 3.
            dialogBuilder.setMessage(
                    res.getString(R.string.dsp_pack_activation_warning))
                    .setTitle(res.getString(
                            R.string.dsp_pack_activation_title))
                    .setCancelable(false)
                    .setPositiveButton(res.getString(
                            R.string.dsp_pack_restart_yes),
                            new SoundPackActivateListener(this, activity))
                    .setNegativeButton(res.getString(
                            R.string.dsp_pack_restart_no),
                            new CancelActivationListener(this, settings));
        }

        // For any other state no setter has run, so the returned alert has no title, message or
        // buttons.
        return dialogBuilder.create();
    }
}
