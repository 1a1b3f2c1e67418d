/*
 * Click handler that lowers the left ratio of the owning AudioBalanceFragment by 5, then refreshes
 * its left label and applies the left/right pair.
 */
package com.lorvirel.playerprp.settings;

import android.view.View;

final class DecreaseClickListener implements View.OnClickListener {

    final AudioBalanceFragment owner;

    DecreaseClickListener(AudioBalanceFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Only a positive ratio is lowered: 10 steps to 5, then to 0, and further clicks do
        // nothing.
        if (owner.leftRatio > 0) {
            owner.leftRatio = owner.leftRatio - 5;
            owner.updateLeftLabel(owner.leftRatio);
            AudioBalanceFragment.applyBalance(owner.leftRatio, owner.rightRatio);
        }
    }
}
