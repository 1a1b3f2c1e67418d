/*
 * Drives the fragment's multi-select action mode. Creating the mode puts the adapter into check
 * mode, and destroying it leaves check mode and clears fragment.actionMode. The menu is rebuilt
 * only when the selection switches between exactly one checked item and any other count, which the
 * mode's tag records; a single checked item is first selected as the current video. A click on an
 * action with nothing checked shows a warning toast; otherwise the checked positions are copied
 * into the fragment and the action runs through performActionItem.
 */
package com.lorvirel.playerprp.video;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.lorvirel.playerprp.R;

final class MultiSelectCallback implements ActionMode.Callback {

  final VideoListFragment fragment;

  MultiSelectCallback(VideoListFragment fragment) {
    this.fragment = fragment;
  }

  /**
   * Returns true only when the menu was rebuilt. The tag starts as null, so the first call always
   * builds the menu. After that, going from one checked item to two flips the flag and rebuilds,
   * while going from two to three does not.
   */
  private boolean updateActionMode(ActionMode mode, Menu menu) {
    boolean videoSelected = fragment.adapter.getCheckedCount() == 1;
    Boolean hasPlaylist = videoSelected;
    Boolean modeVideo = (Boolean) mode.getTag();

    if (hasPlaylist.equals(modeVideo)) {
      return false;
    } else {
      if (videoSelected) {
        VideoListFragment.selectVideoAt(fragment, fragment.adapter.getFirstCheckedPosition());
      }

      VideoListFragment.buildActionMenu(fragment, menu, videoSelected, fragment.videoId);
      mode.setTag(hasPlaylist);
      return true;
    }
  }

  @Override
  public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
    if (fragment.adapter.getCheckedCount() == 0) {
      Toast.makeText(fragment.activity,
        fragment.resources.getString(R.string.multiselect_warning_video),
        Toast.LENGTH_SHORT).show();
      return false;
    } else {
      // Copied before the action, which works on these positions.
      fragment.selectedVideoPositions
        = fragment.adapter.getCheckedVideoPositions();
      fragment.selectedFolderPositions
        = fragment.adapter.getCheckedFolderPositions();
      return VideoListFragment.performActionItem(fragment, item.getItemId());
    }
  }

  @Override
  public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
    updateActionMode(mode, menu);
    fragment.adapter.setCheckMode(true);
    return true;
  }

  @Override
  public final void onDestroyActionMode(ActionMode mode) {
    fragment.adapter.setCheckMode(false);
    fragment.actionMode = null;
  }

  @Override
  public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
    return updateActionMode(mode, menu);
  }
}
