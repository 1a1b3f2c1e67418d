/*
 * Builds the sleep timer dialog from stored settings and, when a timer is marked active, from the
 * playback service's remaining time. The edited minute value lives as an Integer tag on the state
 * TextView; the four step listeners change it together with the timeout label, and the confirm
 * listener reads it back. While a timer runs, all steppers and checkboxes are disabled and the
 * positive button reads stop; otherwise it reads start. The confirm and cancel listeners take over
 * from there.
 */
package com.lorvirel.playerprp.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lorvirel.playerprp.IPlaybackService;
import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.settings.PlayerProSettings;

public final class SleepTimerDialog extends AppCompatDialogFragment {
    public static SleepTimerDialog newInstance() {
        SleepTimerDialog f = new SleepTimerDialog();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = getActivity();
        View root = activity.getLayoutInflater().inflate(R.layout.sleep_timer, null);
        final PlayerProSettings settings = PlayerProSettings.forContext(activity);
        Resources res = activity.getResources();
        final String unitText = res.getString(R.string.sleep_timer_unit);

        final TextView stateText = (TextView) root.findViewById(R.id.sleep_state);
        int currentvalue = settings.getSleepTimer();
        // The tag holds the edited minutes; text set on this view later does not touch it, so the
        // listeners read the tag rather than the label.
        stateText.setTag(Integer.valueOf(currentvalue));

        final TextView timeoutText = (TextView) root.findViewById(R.id.sleep_timeout);
        timeoutText.setText(Integer.toString(currentvalue) + unitText);

        CheckBox fadeoutCheck = (CheckBox) root.findViewById(R.id.sleep_fadeout);
        fadeoutCheck.setChecked(settings.isSleepFadeout());
        final CheckBox fadeCheckBox = fadeoutCheck;

        CheckBox checkBox = (CheckBox) root.findViewById(R.id.sleep_after_ended);
        checkBox.setChecked(settings.isSleepAfterEnd());
        final CheckBox afterEndedCheckBox = checkBox;

        Button minusFiveBt = (Button) root.findViewById(R.id.sleep_minusfive);
        minusFiveBt.setOnClickListener(new SleepTimerMinusFiveListener(this, stateText, timeoutText, unitText));

        Button minusOneBt = (Button) root.findViewById(R.id.sleep_minusone);
        minusOneBt.setOnClickListener(new SleepTimerMinusOneListener(this, stateText, timeoutText, unitText));

        Button plusOneBt = (Button) root.findViewById(R.id.sleep_plusone);
        plusOneBt.setOnClickListener(new SleepTimerPlusOneListener(this, stateText, timeoutText, unitText));

        Button plusFiveBt = (Button) root.findViewById(R.id.sleep_plusfive);
        plusFiveBt.setOnClickListener(new SleepTimerPlusFiveListener(this, stateText, timeoutText, unitText));

        boolean isActive = settings.isSleepTimerActive();
        // -1 means no remaining time is known; it stays -1 when the service is null or the call
        // throws.
        int inactiveTimer = -1;
        if (isActive) {
            IPlaybackService svc = MusicUtils.service;
            if (svc != null) {
                try {
                    inactiveTimer = svc.getRemainingSleepTimeMin();
                } catch (Exception e) {
                    Log.e("SleepTimerFragment", "Failed to call getRemainingSleepTimeMin: ", e);
                }
            }

            // The service has no running timer: reset the stored state
            if (inactiveTimer < 0) {
                // This also covers a missing service or a failed call, since both leave the value
                // at -1; the stored active flag is cleared and flushed at once.
                settings.setSleepTimerActive(false);
                settings.flush();
                isActive = false;
            }
        }
        // From here on, isActive means the service reported a running timer with a non-negative
        // remaining time.
        if (isActive) {
            // Editing is locked while a timer runs, because confirming then only stops the timer
            // and ignores the edited values.
            minusOneBt.setEnabled(false);
            minusFiveBt.setEnabled(false);
            plusOneBt.setEnabled(false);
            plusFiveBt.setEnabled(false);
            fadeoutCheck.setEnabled(false);
            checkBox.setEnabled(false);

            // Example: 12 remaining minutes gives a label made of sleep_timer_state, then 12, then
            // the sleep_timer_remaining suffix.
            String remaining = Integer.toString(inactiveTimer) + res.getString(R.string.sleep_timer_remaining);

            stateText.setText(res.getString(R.string.sleep_timer_state) + remaining);
        } else {
            stateText.setText(res.getString(R.string.sleep_timer_state) +
                              res.getString(R.string.sleep_timer_state_inactive));
        }
        // Copied into a final local for the confirm listener; it decides whether confirming stops
        // or starts the timer.
        final boolean fisActive = isActive;

        String okText = res.getString(isActive ? R.string.sleep_timer_stop : R.string.sleep_timer_start);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(res.getString(R.string.sleep_timer_title))
               .setPositiveButton(okText, new SleepTimerConfirmListener(this, fisActive,
                                                                        settings, stateText,
                                                                       fadeCheckBox, afterEndedCheckBox))
               .setNegativeButton(res.getString(R.string.cancel), new SleepTimerCancelListener(this));
        builder.setView(root);

        return builder.create();
    }
}
