/*
 * Passes the search result to ArtistArtPickerActivity.onSearchResult. The activity can be swapped
 * through setActivity, and while it is null the result is discarded.
 */
package com.lorvirel.playerprp.artist;

import com.lorvirel.playerprp.ItemSource;
import com.lorvirel.playerprp.ResultCallback;

/**
 * Forwards a loaded item source to the art picker activity.
 */
final class ArtistInfoCallback implements ResultCallback {
  private ArtistArtPickerActivity activity;

  ArtistInfoCallback(ArtistArtPickerActivity activity) {
    this.activity = activity;
  }

  public void setActivity(ArtistArtPickerActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onResult(Object input) {
    final ItemSource input1 = (ItemSource) input;
    if (activity != null) {
      ArtistArtPickerActivity.onSearchResult(activity, input1);
    }
  }
}
