package com.lorvirel.playerprp;

import android.view.View;

final class PlayPauseClickListener implements View.OnClickListener {
   private final NowPlayingControllerDialog dialog;

   PlayPauseClickListener(NowPlayingControllerDialog dialog) {
      super();
      this.dialog = dialog;
   }

   @Override
   public void onClick(View v) {
      // Decides from the state at click time: state 3 pauses, any other state plays.
      boolean isPlaying = this.dialog.controller.getPlaybackState().getState() == 3;
      if (isPlaying) {
         this.dialog.controller.getTransportControls().pause();
      } else {
         this.dialog.controller.getTransportControls().play();
      }
   }
}
