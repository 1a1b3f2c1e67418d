package com.lorvirel.playerprp.artist;

import com.lorvirel.playerprp.ItemSource;

/**
 * Holds the adapter, the item source and the result callbacks together.
 */
final class ArtistLoadRequest {
  /**
   * All fields are stored as given, with no null checks. The callbacks keep their own activity
   * reference.
   */
  public ArtPickerAdapter owner;
  public ItemSource data;
  ArtistInfoCallback artCallback;
  ArtistFlagCallback flagCallback;

  ArtistLoadRequest(ArtPickerAdapter owner, ItemSource data,
      ArtistInfoCallback artCallback, ArtistFlagCallback flagCallback) {
    this.owner = owner;
    this.data = data;
    this.artCallback = artCallback;
    this.flagCallback = flagCallback;
  }
}
