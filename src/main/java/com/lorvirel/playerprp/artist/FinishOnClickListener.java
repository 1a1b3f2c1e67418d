package com.lorvirel.playerprp.artist;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Helper class which will finish the activity when the
 * user presses the OK button.
 */
final class FinishOnClickListener implements DialogInterface.OnClickListener {
  final ArtistNotFoundDialog dialog;
  final Activity activity;

  FinishOnClickListener(ArtistNotFoundDialog artistNotFoundDialog, Activity parentActivity) {
    dialog = artistNotFoundDialog;
    activity = parentActivity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Every button finishes the activity and the button index is ignored; only a positive button
    // is set.
    activity.finish();
  }
}
