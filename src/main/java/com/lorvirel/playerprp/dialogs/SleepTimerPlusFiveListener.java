/*
 * Raises the sleep minutes held in the state view's tag by five and refreshes the timeout label
 * with the unit suffix.
 */
package com.lorvirel.playerprp.dialogs;

import android.view.View;
import android.widget.TextView;

final class SleepTimerPlusFiveListener implements View.OnClickListener {
    SleepTimerPlusFiveListener(SleepTimerDialog dialog,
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
        // There is no upper bound; for example, 60 becomes 65 and the label reads 65 followed by
        // the unit text.
        val += 5;
        stateText.setTag(Integer.valueOf(val));
        timeoutText.setText(Integer.toString(val) + unitText);
    }

    private final SleepTimerDialog dialog;
    private final TextView stateText;
    private final TextView timeoutText;
    private final String unitText;
}
