/*
 * Handles taps on the folder list. Outside action mode, a folder or ".." row changes the
 * fragment's current folder, moves scroll state and restarts the loader. A video row instead plays
 * every video in the current listing, starting at the tapped one. Inside action mode, a tap
 * toggles the row's selection and ends the mode when nothing stays checked.
 */
package com.lorvirel.playerprp.video;

import android.view.View;
import android.widget.AdapterView;

import java.io.File;

final class FileItemClickListener implements AdapterView.OnItemClickListener {
  final VideoListFragment fragment;

  FileItemClickListener(VideoListFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    if (fragment.actionMode == null) {
      fragment.cursor.moveToPosition(position);
      String fileName = fragment.cursor.getString(
          fragment.cursor.getColumnIndexOrThrow("FILE_NAME"));
      File fileToOpen;
      // ".." is the parent-folder row, so it resolves to the parent of the current folder rather
      // than to a child.
      boolean openingParent = fileName.equals("..");
      if (openingParent) {
        fileToOpen = fragment.currentFolder.getParentFile();
      } else {
        fileToOpen = new File(fragment.currentFolder, fileName);
      }

      if (fileToOpen.isDirectory()) {
        fragment.currentFolder = fileToOpen;
        // Going down pushes the scroll state and going up pops it, so the two must stay paired.
        if (!openingParent) {
          VideoListFragment.pushScrollState(fragment);
        } else {
          fragment.popScrollState();
        }
        fragment.getLoaderManager().restartLoader(0, null, fragment.loaderCallbacks);
        fragment.updateEmptyView();
      } else {
        // The file is a video file
        long selectedId = fragment.cursor.getLong(
            fragment.cursor.getColumnIndexOrThrow("VIDEO_ID"));

        // selectedId is read before this loop because the loop moves the cursor away from the
        // tapped row.
        int videoIdColumn =
            fragment.cursor.getColumnIndexOrThrow("VIDEO_ID");
        // Construct a new list without the non video entries
        long[] videoIds = new long[fragment.cursor.getCount()];
        int i = 0;
        int videoIndex = 0;
        fragment.cursor.moveToPosition(-1);
        while (fragment.cursor.moveToNext()) {
          long id2 = fragment.cursor.getLong(videoIdColumn);
          // Folder and parent rows carry -1 and are skipped. For example, rows [.., Movies, 10,
          // 12] with 12 tapped give i = 2, packed ids {10, 12} and videoIndex 1.
          if (id2 > -1) {
            videoIds[i] = id2;
            if (id2 == selectedId) {
              videoIndex = i;
            }
            i++;
          }
        }
        // The array was sized for all rows, so it is trimmed to the i videos actually found.
        videoIds = VideoListFragment.copyIds(videoIds, i);
        fragment.playVideos(videoIds, videoIndex);
      }
    } else {
      fragment.cursor.moveToPosition(position);
      String fileType = fragment.cursor.getString(
          fragment.cursor.getColumnIndexOrThrow("FILE_NAME"));
      // The parent row can never be selected.
      if (!fileType.equals("..")) {
        VideoListFragment.updateItemSelection(fragment, view, position, id);
        // Unchecking the last row closes action mode; otherwise the menu and title are refreshed
        // for the new count.
        if (fragment.adapter.getCheckedCount() == 0) {
          fragment.actionMode.finish();
        } else {
          fragment.actionMode.invalidate();
          fragment.updateSelectionTitle();
        }
      }
    }
  }
}
