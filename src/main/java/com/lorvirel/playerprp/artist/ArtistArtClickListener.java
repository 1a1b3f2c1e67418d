/*
 * Saves the picked art when a picker item is clicked, reading the position from the clicked view's
 * Integer tag and handing that item's ImageInfo to ArtistArtPickerActivity.saveArt.
 */
package com.lorvirel.playerprp.artist;

import android.view.View;

import com.lorvirel.playerprp.artwork.model.ImageInfo;

/**
 * Item click listener for ArtPickers.
 */
final class ArtistArtClickListener implements View.OnClickListener {
  final ArtPickerAdapter owner;

  ArtistArtClickListener(final ArtPickerAdapter artPickerAdapter) {
    owner = artPickerAdapter;
  }

  @Override
  public void onClick(View v) {
    final int position = (Integer) v.getTag();
    // A null file slot means this item's load returned nothing, so the click is ignored.
    if (owner.files[position] != null) {
      ArtistArtPickerActivity.saveArt(owner.activity, (ImageInfo) owner.items.get(position));
    }
  }
}
