/*
 * Click handler that steps the host fragment's right-channel ratio down by 5, shows the new value
 * in the right label, then applies both ratios through AudioBalanceFragment.applyBalance.
 */
package com.lorvirel.playerprp.settings;

import android.view.View;

final class DecrementListener implements View.OnClickListener {
    final AudioBalanceFragment host;

    DecrementListener(AudioBalanceFragment host) {
        this.host = host;
    }

    @Override
    public final void onClick(View v) {
        // Once the ratio is 0 or below, clicks do nothing. From 5, one click gives 0 and the next
        // click is ignored.
        if (this.host.rightRatio > 0) {
            this.host.rightRatio = this.host.rightRatio - 5;
            this.host.updateRightLabel(this.host.rightRatio);
            AudioBalanceFragment.applyBalance(this.host.leftRatio, this.host.rightRatio);
        }
    }
}
