/*
 * Turns sliding-tab gestures on the lock screen into actions. Grabbing a handle marks a touch
 * gesture active, and triggering a handle either dismisses the screen or toggles sound.
 */
package com.lorvirel.playerprp.lockscreen;

import android.media.AudioManager;
import android.view.View;

import com.lorvirel.playerprp.widgets.SlidingTab;

final class SlidingTabListener implements SlidingTab.OnTriggerListener {

  /** The containing activity */
  final LockScreenActivity activity;

  SlidingTabListener(LockScreenActivity activity) {
    this.activity = activity;
  }

  // Handles: 0 = none, 1 = unlock, 2 = sound toggle
  @Override
  public final void onGrabbedStateChange(View view, int whichHandle) {
    // Only the sound handle refreshes the hint, and releasing all handles (0) clears the gesture
    // flag.
    if (whichHandle == 2) {
      activity.touchGestureActive = true;
      activity.updateSoundHint();
    } else if (whichHandle == 1) {
      activity.touchGestureActive = true;
    } else if (whichHandle == 0) {
      activity.touchGestureActive = false;
    }
  }

  @Override
  public final void onTrigger(View view, int whichHandle) {
    int newState;
    if (whichHandle == 1) {
      activity.dismissAndFinish();
    } else if (whichHandle == 2) {
      // In music mode the toggle mutes or unmutes the music stream. Otherwise it flips the ringer
      // between normal and vibrate, or between normal and silent when vibrateOn is false.
      if (activity.musicMode) {
        activity.soundOff = !activity.soundOff;
        activity.audioManager.setStreamMute(AudioManager.STREAM_MUSIC, activity.soundOff);
      } else {
        activity.ringerVibrateState = !activity.ringerVibrateState;
        if (activity.vibrateOn) {
          newState = activity.ringerVibrateState ?
              AudioManager.RINGER_MODE_VIBRATE : AudioManager.RINGER_MODE_NORMAL;
        } else {
          newState = activity.ringerVibrateState ?
              AudioManager.RINGER_MODE_SILENT : AudioManager.RINGER_MODE_NORMAL;
        }
        activity.audioManager.setRingerMode(newState);
      }
      activity.updateTabState();
    }
  }

}
