package com.lorvirel.playerprp.video;

import android.graphics.drawable.Drawable;

import com.lorvirel.playerprp.ListItemViewHolder;

/**
 * Per-row view state, reused as rows are recycled.
 */
final class VideoItemHolder extends ListItemViewHolder {
  Drawable defaultBackground;

  Drawable checkedBackground;

  Drawable uncheckedBackground;

  Drawable placeholderBackground;

  /**
   * The ID of the video that is bound to this view, -1 for folders.
   */
  long videoId;

  VideoArtTask artTask;

  /**
   * True once artwork or a fallback is on screen for the current binding, false while it loads.
   */
  boolean artworkShown;

  int position;

  /**
   * fileName and mimeType are passed to menu actions.
   */
  String fileName;

  String mimeType;

  private VideoItemHolder() {
  }

  /**
   * The byte argument is ignored.
   */
  VideoItemHolder(byte unused) {
    this();
  }
}
