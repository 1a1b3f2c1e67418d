/*
 * Forwards a media session's metadata and playback-state changes into the dialog's updateState and
 * detaches the dialog's controller when the session ends.
 */
package com.lorvirel.playerprp;

import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

final class SessionCallback extends MediaControllerCompat.Callback {
   private final NowPlayingControllerDialog dialog;

   SessionCallback(NowPlayingControllerDialog dialog) {
      super();
      this.dialog = dialog;
   }

   @Override
   public void onMetadataChanged(MediaMetadataCompat metadata) {
      // The null state leaves the play/pause button as it was; only the metadata views change.
      this.dialog.updateState(metadata, null);
   }

   @Override
   public void onPlaybackStateChanged(PlaybackStateCompat state) {
      this.dialog.updateState(null, state);
   }

   @Override
   public void onSessionDestroyed() {
      // setSession then finds no controller to unregister.
      if (dialog.controller != null) {
         dialog.controller.unregisterCallback(dialog.controllerCallback);
         dialog.controller = null;
      }

   }
}
