/*
 * Makes the route framework open NowPlayingDialogFragment, and through it the custom now-playing
 * dialog, for controller dialogs.
 */
package com.lorvirel.playerprp;

import android.support.v7.app.MediaRouteControllerDialogFragment;
import android.support.v7.app.MediaRouteDialogFactory;

public final class NowPlayingDialogFactory extends MediaRouteDialogFactory {
   public MediaRouteControllerDialogFragment onCreateControllerDialogFragment() {
      return new NowPlayingDialogFragment();
   }
}
