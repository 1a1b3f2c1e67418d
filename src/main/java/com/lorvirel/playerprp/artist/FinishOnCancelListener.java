package com.lorvirel.playerprp.artist;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Helper class which will finish the activity when the
 * user cancels the dialog.
 */
final class FinishOnCancelListener implements DialogInterface.OnCancelListener {
  final ArtistNotFoundDialog dialog;
  final Activity activity;

  FinishOnCancelListener(ArtistNotFoundDialog artistNotFoundDialog, Activity parentActivity) {
    dialog = artistNotFoundDialog;
    activity = parentActivity;
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    // Finishes the activity captured when the dialog was built. onCreateDialog makes a new
    // listener each time the dialog is recreated.
    activity.finish();
  }
}
