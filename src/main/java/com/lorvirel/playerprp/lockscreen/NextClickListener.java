/*
 * Skips the lock screen's playback to the next track when clicked. It does nothing until the
 * activity holds a playback service, and remote-call failures are only logged.
 */
package com.lorvirel.playerprp.lockscreen;

import android.os.RemoteException;
import android.util.Log;
import android.view.View;

final class NextClickListener implements View.OnClickListener {

  /** The containing activity */
  final LockScreenActivity activity;

  NextClickListener(LockScreenActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    if (activity.playbackService == null)
      return;
    try {
      activity.playbackService.next();
    } catch (RemoteException ex) {
      Log.e("LockScreenActivity", "Failed in mNextListener: ", ex);
    }
  }

};
