/*
 * Applies the async art load result for one picker position, but only while the adapter has an
 * activity and its generation still equals the requestId captured at request time. A stale or
 * orphaned result is discarded, with its file deleted and its bitmap recycled, so nothing leaks.
 */
package com.lorvirel.playerprp.artist;

import com.lorvirel.playerprp.ResultCallback;
import com.lorvirel.playerprp.artwork.FileBitmapPair;

/**
 * Handles results from the async load of a single item's art.
 */
final class ArtistArtLoadCallback implements ResultCallback {
  final ArtPickerAdapter owner;
  private final int position;
  private final int requestId;

  ArtistArtLoadCallback(ArtPickerAdapter artPickerAdapter, int position, int requestId) {
    owner = artPickerAdapter;
    this.position = position;
    this.requestId = requestId;
  }

  @Override
  public void onResult(Object input) {
    final FileBitmapPair input1 = (FileBitmapPair) input;
    if (owner.activity != null && owner.generation == requestId) {
      if (input1 != null) {
        owner.files[position] = input1.file;
        ArtPickerAdapter.access$1900(owner, position, input1.bitmap);
      } else {
        // A null result clears the file slot, so ArtistArtClickListener ignores clicks there, and
        // the placeholder is shown instead.
        owner.files[position] = null;
        ArtPickerAdapter.access$1900(owner, position, owner.placeholder);
      }
      // Marking the slot decoded and not requested keeps the adapter from loading it again.
      owner.requested[position] = false;
      owner.decoded[position] = true;
    } else {
      // The requested flag is reset only for the current generation, so a stale result cannot
      // clear a slot of a newer load.
      if (owner.generation == requestId) {
        owner.requested[position] = false;
      }
      if (input1 != null) {
        if (input1.file != null) {
          try {
            input1.file.delete();
          } catch (Exception ignore) {
            // ignore
          }
        }
        if (input1.bitmap != null) {
          input1.bitmap.recycle();
        }
      }
    }
  }
}
