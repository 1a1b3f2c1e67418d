/*
 * Media route controller dialog whose custom panel shows the current session's art, title and
 * artist and a play/pause button. onCreateMediaControlView builds the panel hidden; attaching to
 * the window connects a MediaControllerCompat to the route's session token, registers a
 * SessionCallback that feeds updateState and reveals the panel, while detaching unregisters it.
 * PlayPauseClickListener and SessionCallback reach the controller through the package-private
 * fields.
 */
package com.lorvirel.playerprp;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.app.MediaRouteControllerDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvirel.playerprp.skin.HolderSource;
import com.lorvirel.playerprp.skin.SkinHelper;

final class NowPlayingControllerDialog extends MediaRouteControllerDialog {
   private TextView titleView;
   private TextView subtitleView;
   private ImageView artView;
   private ImageButton controlButton;

   private View controlView;

   private Context context;

   SessionCallback controllerCallback;
   MediaControllerCompat controller;

   public NowPlayingControllerDialog(Context context) {
      super(context);
      this.context = context;
   }

   /**
    * Either argument may be null and then leaves its views untouched; SessionCallback sends one at
    * a time. controlButton is used without a check, so a state may only arrive after the control
    * view exists.
    */
   final void updateState(MediaMetadataCompat metadata, PlaybackStateCompat state) {
      if (metadata != null) {
         if (artView != null) {
            artView.setImageBitmap(metadata.getBitmap(MediaMetadataCompat.METADATA_KEY_ART));
         }

         if (titleView != null) {
            titleView.setText(metadata.getText(MediaMetadataCompat.METADATA_KEY_TITLE));
         }

         if (subtitleView != null) {
            subtitleView.setText(metadata.getText(MediaMetadataCompat.METADATA_KEY_ARTIST));
         }
      }

      if (state != null) {
         // Only the playing state leaves the button unselected; every other state selects it.
         boolean isPlaying = state.getState() == PlaybackStateCompat.STATE_PLAYING;
         // Selected means not playing, for example paused, stopped or buffering.
         controlButton.setSelected(!isPlaying);
      }

   }

   /**
    * Any previous controller is unregistered first so callbacks do not reach two sessions; a null
    * token only tears down.
    */
   private void setSession(MediaSessionCompat.Token token) {
      if (controller != null) {
         controller.unregisterCallback(controllerCallback);
         controller = null;
      }

      if (token != null) {
         try {
            controller = new MediaControllerCompat(context, token);
         } catch (RemoteException e) {
            Log.e("MusicUtils", "Error creating media controller in init: ", e);
         }

         if (controller != null) {
            controllerCallback = new SessionCallback(this);
            controller.registerCallback(controllerCallback);
            controlView.setVisibility(View.VISIBLE);
            // Callbacks only report changes, so the current metadata and state are pulled once
            // here.
            updateState(
                  controller.getMetadata(), controller.getPlaybackState());
         }
      }

   }

   @Override
   public void onAttachedToWindow() {
      super.onAttachedToWindow();
      setSession(getMediaSession());
   }

   @Override
   public View onCreateMediaControlView(Bundle savedInstanceState) {
      LayoutInflater inf = LayoutInflater.from(context);
      controlView = inf.inflate(R.layout.mr_nowplaying, null, false);

      // Throws ClassCastException if the dialog context does not implement HolderSource; skin
      // colours and the button drawable come from its holder.
      SkinHelper hold = ((HolderSource) context).getHolder();
      titleView = (TextView) controlView.findViewById(R.id.mr_title);
      titleView.setTextColor(hold.getNowPlayingTitleColor());
      titleView.setShadowLayer(1.1f, 0, 1.1f, hold.getNowPlayingTitleShadowColor());
      subtitleView = (TextView) controlView.findViewById(R.id.mr_subtitle);
      subtitleView.setTextColor(hold.getNowPlayingArtistColor());
      subtitleView.setShadowLayer(1.1f, 0, 1.1f, hold.getNowPlayingArtistShadowColor());
      artView = (ImageView) controlView.findViewById(R.id.mr_art);
      controlButton = (ImageButton) controlView.findViewById(R.id.mr_control);
      controlButton.setImageDrawable(hold.getPauseSelector());
      controlButton.setOnClickListener(new PlayPauseClickListener(this));
      // Hidden until setSession obtains a controller.
      controlView.setVisibility(View.GONE);

      return controlView;
   }

   @Override
   public void onDetachedFromWindow() {
      // Passing null unregisters the callback before the window goes away.
      setSession(null);
      super.onDetachedFromWindow();
   }
}
