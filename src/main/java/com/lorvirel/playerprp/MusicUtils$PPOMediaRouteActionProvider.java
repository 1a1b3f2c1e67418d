package com.lorvirel.playerprp;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.app.MediaRouteActionProvider;
import android.support.v7.app.MediaRouteButton;

/*
 * Media route action provider whose button can use a custom remote indicator drawable.
 */
public class MusicUtils$PPOMediaRouteActionProvider extends MediaRouteActionProvider {
  private Drawable remoteIndicator;

  public MusicUtils$PPOMediaRouteActionProvider(Context context) {
    super(context);
  }

  /**
   * Applies only to buttons created after this call.
   */
  public final void setRemoteIndicator(Drawable remoteIndicator) {
    this.remoteIndicator = remoteIndicator;
  }

  @Override
  public MediaRouteButton onCreateMediaRouteButton() {
    MediaRouteButton button = super.onCreateMediaRouteButton();
    // Without a custom indicator the button keeps the superclass default drawable.
    if (button != null && remoteIndicator != null) {
      button.setRemoteIndicatorDrawable(remoteIndicator);
    }
    return button;
  }
}
