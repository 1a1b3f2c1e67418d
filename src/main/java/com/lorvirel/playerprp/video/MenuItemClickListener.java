/*
 * Handles a choice from a row's popup menu. It copies that row's video id, name, MIME type and
 * position into the fragment, then runs the shared action handler.
 */
package com.lorvirel.playerprp.video;

import android.view.MenuItem;
import android.widget.PopupMenu;

final class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
  final VideoListAdapter adapter;

  final VideoItemHolder holder;

  MenuItemClickListener(VideoListAdapter adapter, VideoItemHolder holder) {
    this.adapter = adapter;
    this.holder = holder;
  }

  @Override
  public final boolean onMenuItemClick(MenuItem item) {
    // The fragment fields are filled from this row before the action is performed.
    adapter.fragment.videoId = holder.videoId;
    adapter.fragment.videoTitle = holder.fileName;
    adapter.fragment.mimeType = holder.mimeType;
    // A videoId of -1 marks a folder row, so the position goes into the folder list and the video
    // list is emptied.
    if (holder.videoId != -1) {
      adapter.fragment.selectedVideoPositions = new int[] {holder.position};
      adapter.fragment.selectedFolderPositions = new int[0];
    } else {
      adapter.fragment.selectedVideoPositions = new int[0];
      adapter.fragment.selectedFolderPositions = new int[] {holder.position};
    }
    return VideoListFragment.performActionItem(adapter.fragment, item.getItemId());
  }
}
