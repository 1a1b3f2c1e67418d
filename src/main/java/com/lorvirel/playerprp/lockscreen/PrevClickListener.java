package com.lorvirel.playerprp.lockscreen;

import android.os.RemoteException;
import android.util.Log;
import android.view.View;

/**
 * Previous-button handler for the lock screen.
 */
final class PrevClickListener implements View.OnClickListener {

  /** The containing activity */
  final LockScreenActivity activity;

  PrevClickListener(LockScreenActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    // Clicks are ignored while no playback service is set.
    if (activity.playbackService == null)
      return;
    // A failed remote call is only logged, and the click has no effect.
    try {
      // Within the first two seconds go to the previous track, else restart the current one
      if (activity.playbackService.position() < 2000) {
        activity.playbackService.prev();
      } else {
        activity.playbackService.seek(0);
        activity.playbackService.play();
      }
    } catch (RemoteException ex) {
      Log.e("LockScreenActivity", "Failed in mPrevListener: ", ex);
    }
  }
};
