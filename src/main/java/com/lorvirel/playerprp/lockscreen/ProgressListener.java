/*
 * Passes each repeat callback's count and howlong value to the activity's scanForward, swapping
 * their order to fit its parameters.
 */
package com.lorvirel.playerprp.lockscreen;

import com.lorvirel.playerprp.RepeatListener;

final class ProgressListener implements RepeatListener {

  /** The containing activity */
  final LockScreenActivity activity;

  ProgressListener(LockScreenActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onRepeat(long howlong, int repcnt) {
    activity.scanForward(repcnt, howlong);
  }

}
