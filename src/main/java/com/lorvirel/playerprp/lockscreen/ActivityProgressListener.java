package com.lorvirel.playerprp.lockscreen;

import com.lorvirel.playerprp.RepeatListener;

/**
 * Forwards each repeat tick to access$3900. Note the argument order: repcnt comes before howlong.
 */
final class ActivityProgressListener implements RepeatListener {

    final LockScreenActivity activity;

    ActivityProgressListener(LockScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onRepeat(long howlong, int repcnt) {
        LockScreenActivity.access$3900(activity, repcnt, howlong);
    }

}
