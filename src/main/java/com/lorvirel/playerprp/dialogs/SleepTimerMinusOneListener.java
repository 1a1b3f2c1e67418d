/*
 * Lowers the sleep minutes held in the state view's tag by one and refreshes the timeout label.
 */
package com.lorvirel.playerprp.dialogs;

import android.view.View;
import android.widget.TextView;

final class SleepTimerMinusOneListener implements View.OnClickListener {
    SleepTimerMinusOneListener(SleepTimerDialog dialog,
                               TextView stateText,
                               TextView timeoutText,
                               String unitText) {
        this.dialog = dialog;
        this.stateText = stateText;
        this.timeoutText = timeoutText;
        this.unitText = unitText;
    }

    @Override
    public final void onClick(View view) {
        // The tag must already hold an Integer, as set by the dialog, or the cast fails.
        int val = ((Integer)stateText.getTag()).intValue();
        // The value never drops below 1: at 1, 1 - 1 is 0, which fails the check, so the click is
        // ignored.
        if (val - 1 > 0) {
            val -= 1;
            stateText.setTag(Integer.valueOf(val));
            timeoutText.setText(Integer.toString(val) + unitText);
        }
    }

    private final SleepTimerDialog dialog;
    private final TextView stateText;
    private final TextView timeoutText;
    private final String unitText;
}
