/*
 * Click handler that steps the host fragment's left-channel ratio up by 5, shows it in the left
 * label, then applies both ratios through AudioBalanceFragment.applyBalance.
 */
package com.lorvirel.playerprp.settings;

import android.view.View;

final class FirstIncrementListener implements View.OnClickListener {
    final AudioBalanceFragment host;

    FirstIncrementListener(AudioBalanceFragment host) {
        this.host = host;
    }

    @Override
    public final void onClick(View v) {
        // Once the ratio reaches 100, clicks do nothing. From 95, one click gives 100 and the next
        // click is ignored.
        if (this.host.leftRatio < 100) {
            this.host.leftRatio = this.host.leftRatio + 5;
            this.host.updateLeftLabel(this.host.leftRatio);
            AudioBalanceFragment.applyBalance(this.host.leftRatio, this.host.rightRatio);
        }
    }
}
