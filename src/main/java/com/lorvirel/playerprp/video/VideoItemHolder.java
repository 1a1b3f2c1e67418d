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
   * title2 and subtitle2 hold the file name and MIME type passed to menu actions.
   */
  String title2;

  String subtitle2;

  private VideoItemHolder() {
  }

  /**
   * The byte argument is ignored.
   */
  VideoItemHolder(byte unused) {
    this();
  }
}
