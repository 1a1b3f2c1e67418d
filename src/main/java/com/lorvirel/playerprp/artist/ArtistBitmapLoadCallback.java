/*
 * Delivers an async thumbnail bitmap to ArtPickerAdapter.access$1900 when the adapter still has an
 * activity and the generation matches the requestId. Otherwise the bitmap is recycled, since
 * nothing will show it.
 */
package com.lorvirel.playerprp.artist;

import android.graphics.Bitmap;

import com.lorvirel.playerprp.ResultCallback;

/**
 * Handles the result of an async thumbnail bitmap load.
 */
final class ArtistBitmapLoadCallback implements ResultCallback {
  final ArtPickerAdapter owner;
  private final int position;
  private final int requestId;

  ArtistBitmapLoadCallback(ArtPickerAdapter artPickerAdapter, int position, int requestId) {
    owner = artPickerAdapter;
    this.position = position;
    this.requestId = requestId;
  }

  @Override
  public void onResult(Object input) {
    final Bitmap input1 = (Bitmap) input;
    if (owner.activity != null && owner.generation == requestId) {
      ArtPickerAdapter.access$1900(owner, position, input1);
    } else if (input1 != null) {
      input1.recycle();
    }
  }
}
