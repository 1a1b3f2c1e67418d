/*
 * Handles the start/stop button of the sleep timer dialog. If the dialog opened with a running
 * timer, it stops the timer; otherwise it saves the chosen minutes and both options and starts
 * one. Settings are flushed before the playback service is told, so the stored state is written
 * even if the service is absent or its call fails.
 */
package com.lorvirel.playerprp.dialogs;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lorvirel.playerprp.IPlaybackService;
import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.settings.PlayerProSettings;

final class SleepTimerConfirmListener implements DialogInterface.OnClickListener {
    SleepTimerConfirmListener(SleepTimerDialog dialog,
                              boolean fisActive, PlayerProSettings settings,
                              TextView stateText, CheckBox fadeCheckBox, CheckBox afterEndedCheckBox) {
        this.dialog = dialog;
        this.timerRunning = fisActive;
        this.settings = settings;
        this.stateText = stateText;
        this.fadeCheckBox = fadeCheckBox;
        this.afterEndedCheckBox = afterEndedCheckBox;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        IPlaybackService svc = MusicUtils.service;
        boolean enable;
        // timerRunning is fixed when the dialog is created, so the button acts on the state shown
        // then, not on any later change.
        if (timerRunning) {
            enable = false;
            settings.setSleepTimerActive(false);
            settings.flush();
            if (svc == null) {
                dialog.dismiss();
                return;
            }
        } else {
            // The minutes come from the tag that the plus/minus listeners keep updated, not from
            // the displayed text.
            int newvalue = ((Integer)stateText.getTag()).intValue();
            settings.setSleepTimer(newvalue);
            enable = true;
            settings.setSleepTimerActive(true);
            settings.setSleepFadeout(fadeCheckBox.isChecked());
            settings.setSleepAfterEnd(afterEndedCheckBox.isChecked());
            settings.flush();
            if (svc == null) {
                dialog.dismiss();
                return;
            }
        }
        // Any exception from the service call is swallowed, and the dialog still closes.
        try {
            svc.updateSleepTimer(enable);
        } catch (Exception e) {
        }

        dialog.dismiss();
    }

    private final SleepTimerDialog dialog;
    private final boolean timerRunning;
    private final PlayerProSettings settings;
    private final TextView stateText;
    private final CheckBox fadeCheckBox;
    private final CheckBox afterEndedCheckBox;
}
