/*
 * Toggles playback of the dialog's current media session when the panel's button is clicked, using
 * the controller's transport controls.
 */
package com.lorvirel.playerprp;

import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;

final class PlayPauseClickListener implements View.OnClickListener {
   private final NowPlayingControllerDialog dialog;

   PlayPauseClickListener(NowPlayingControllerDialog dialog) {
      super();
      this.dialog = dialog;
   }

   /**
    * Reads dialog.controller on every click, so it follows whichever controller setSession last
    * installed.
    */
   @Override
   public void onClick(View v) {
      // Decides from the state at click time: playing pauses, any other state plays.
      boolean isPlaying = this.dialog.controller.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING;
      if (isPlaying) {
         this.dialog.controller.getTransportControls().pause();
      } else {
         this.dialog.controller.getTransportControls().play();
      }
   }
}
