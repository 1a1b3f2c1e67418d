package com.lorvirel.playerprp.lockscreen;

import com.lorvirel.playerprp.RepeatListener;

/**
 * Forwards each repeat tick of the previous button to scanBackward. Note the argument order: repcnt comes before howlong.
 */
final class ActivityProgressListener implements RepeatListener {

    final LockScreenActivity activity;

    ActivityProgressListener(LockScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onRepeat(long howlong, int repcnt) {
        activity.scanBackward(repcnt, howlong);
    }

}
