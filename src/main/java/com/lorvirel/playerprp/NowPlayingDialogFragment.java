/*
 * Supplies a NowPlayingControllerDialog as the controller dialog, built on the given context,
 * which that dialog casts to HolderSource when creating its panel.
 */
package com.lorvirel.playerprp;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.MediaRouteControllerDialog;
import android.support.v7.app.MediaRouteControllerDialogFragment;

public final class NowPlayingDialogFragment extends MediaRouteControllerDialogFragment {
   public MediaRouteControllerDialog onCreateControllerDialog(Context context, Bundle savedInstanceState) {
      return new NowPlayingControllerDialog(context);
   }
}
