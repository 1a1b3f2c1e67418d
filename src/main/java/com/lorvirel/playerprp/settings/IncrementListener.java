/*
 * Click handler that steps the host fragment's right-channel ratio up by 5, shows it in the right
 * label, then applies both ratios through AudioBalanceFragment.applyBalance.
 */
package com.lorvirel.playerprp.settings;

import android.view.View;

final class IncrementListener implements View.OnClickListener {
    final AudioBalanceFragment host;

    IncrementListener(AudioBalanceFragment host) {
        this.host = host;
    }

    @Override
    public final void onClick(View v) {
        // Once the ratio reaches 100, clicks do nothing. From 95, one click gives 100 and the next
        // click is ignored.
        if (this.host.rightRatio < 100) {
            this.host.rightRatio = this.host.rightRatio + 5;
            this.host.updateRightLabel(this.host.rightRatio);
            AudioBalanceFragment.applyBalance(this.host.leftRatio, this.host.rightRatio);
        }
    }
}
