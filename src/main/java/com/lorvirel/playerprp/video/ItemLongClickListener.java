/*
 * Long-pressing a row starts the fragment's multi-select action mode with that row selected. This
 * does not happen while a mode is already running or when the row's FILE_NAME is "..", and
 * returning false then leaves the long press unconsumed.
 */
package com.lorvirel.playerprp.video;

import android.view.View;
import android.widget.AdapterView;

final class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

  final VideoListFragment fragment;

  ItemLongClickListener(VideoListFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final boolean onItemLongClick(AdapterView parent, View v,
    int position, long id) {

    if (fragment.actionMode != null) {
      return false;
    }

    // This moves the fragment's shared cursor, so any code that reads it afterwards sees this row.
    fragment.cursor.moveToPosition(position);
    String filename = fragment.cursor.getString(fragment.cursor
        .getColumnIndexOrThrow("FILE_NAME"));
    if (filename.equals("..")) {
      return false;
    }

    fragment.actionMode = fragment.activity.startSupportActionMode(fragment.actionModeCallback);
    VideoListFragment.updateItemSelection(fragment, v, position, id);
    // invalidate makes the action mode call onPrepareActionMode again, so the menu matches the new
    // selection.
    fragment.actionMode.invalidate();
    fragment.updateSelectionTitle();
    return true;
  }
}
