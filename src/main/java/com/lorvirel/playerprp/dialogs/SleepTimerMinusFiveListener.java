/*
 * Lowers the sleep minutes held in the state view's tag by five and refreshes the timeout label.
 */
package com.lorvirel.playerprp.dialogs;

import android.view.View;
import android.widget.TextView;

final class SleepTimerMinusFiveListener implements View.OnClickListener {
    SleepTimerMinusFiveListener(SleepTimerDialog dialog,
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
        int val = ((Integer)stateText.getTag()).intValue();
        // The step is applied only if the result stays above zero, so from 4 a press does nothing
        // rather than clamping to 1.
        if (val - 5 > 0) {
            val -= 5;
            stateText.setTag(Integer.valueOf(val));
            timeoutText.setText(Integer.toString(val) + unitText);
        }
    }

    private final SleepTimerDialog dialog;
    private final TextView stateText;
    private final TextView timeoutText;
    private final String unitText;
}
