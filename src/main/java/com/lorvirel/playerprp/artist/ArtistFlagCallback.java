/*
 * Passes the save outcome to ArtistArtPickerActivity.onSaveComplete. setActivity lets a recreated
 * activity take over, and a null activity silently drops the result.
 */
package com.lorvirel.playerprp.artist;

import com.lorvirel.playerprp.ResultCallback;

/**
 * Forwards a boolean result to the art picker activity.
 */
final class ArtistFlagCallback implements ResultCallback {
  private ArtistArtPickerActivity activity;

  ArtistFlagCallback(ArtistArtPickerActivity activity) {
    this.activity = activity;
  }

  public void setActivity(ArtistArtPickerActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onResult(Object input) {
    final Boolean input1 = (Boolean) input;
    if (activity != null) {
      ArtistArtPickerActivity.onSaveComplete(activity, input1);
    }
  }
}
