/*
 * Handles taps on folder-browser rows. Outside an action mode, a tap on a directory (or "..")
 * moves into it, keeps scroll history and reloads the list. A tap on a file plays or queues it,
 * chosen by the fragment's sortOrder string. Inside an action mode, a tap toggles the row's
 * selection and ends the mode once nothing is selected.
 */
package com.lorvirel.playerprp.folderbrowser;

import android.view.View;
import android.widget.AdapterView;

import com.lorvirel.playerprp.MusicUtils;

import java.io.File;

final class ItemClickListener implements AdapterView.OnItemClickListener {

    final FolderListFragment browser;

    ItemClickListener(FolderListFragment browser) {
        this.browser = browser;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // A null actionMode means no multi-selection is in progress, so a tap navigates or plays
        // instead of selecting.
        if (browser.actionMode == null) {
            // Determine the id and name of the clicked entry
            browser.cursor.moveToPosition(position);
            long fileid = browser.cursor.getLong(browser.cursor.getColumnIndexOrThrow("AUDIO_ID"));
            String selected = browser.cursor.getString(browser.cursor
                    .getColumnIndexOrThrow("FILE_NAME"));
            boolean isUpFolder = false;
            File selectedFile;
            // ".." stands for the parent folder. At a root with no parent, getParentFile is null
            // and the tap does nothing.
            if (selected.equals("..")) {
                selectedFile = browser.currentFolder.getParentFile();
                isUpFolder = true;
            } else {
                selectedFile = new File(browser.currentFolder, selected);
            }
            if (selectedFile != null) {
                if (selectedFile.isDirectory()) {
                    browser.currentFolder = selectedFile;
                    // Going down saves the current scroll state; going up restores the one saved
                    // on the way in. Paths that mix the two would unbalance that stack.
                    if (!isUpFolder) {
                        FolderListFragment.pushScrollState(browser);
                    } else {
                        browser.popScrollState();
                    }
                    // Restarting loader 0 rebuilds the cursor for the new currentFolder, and the
                    // adapter gets it through the loader callbacks.
                    browser.getLoaderManager().restartLoader(0, null, browser.loaderCallbacks);
                    browser.onFolderChanged();
                } else {
                    // The "play_next" and "play_last" choices queue only this file's id, each with
                    // its own mode argument. Any value not listed falls back to playing the whole
                    // list from this position.
                    if ("play_all".equals(browser.sortOrder)) {
                        MusicUtils.playAll(browser.activity, browser.cursor, position);
                    } else if ("play_next".equals(browser.sortOrder)) {
                        long[] list = {fileid};
                        MusicUtils.enqueue(browser.activity, list, 1);
                    } else if ("play_last".equals(browser.sortOrder)) {
                        long[] list = {fileid};
                        MusicUtils.enqueue(browser.activity, list, 2);
                    } else if ("shuffle_all".equals(browser.sortOrder)) {
                        MusicUtils.shuffleAll(browser.activity, browser.cursor);
                    } else {
                        MusicUtils.playAll(browser.activity, browser.cursor, position);
                    }
                }
            }
        } else {
            // Don't operate on file/folder ".."
            browser.cursor.moveToPosition(position);
            String selected = browser.cursor.getString(browser.cursor
                    .getColumnIndexOrThrow("FILE_NAME"));
            // The ".." row cannot be selected, so a tap on it is ignored during multi-selection.
            if (selected.equals("..")) {
                return;
            }
            FolderListFragment.toggleSelection(browser, view, position, id);

            // Clearing the last selection closes the action mode. Otherwise the menu and title are
            // refreshed to the new count.
            if (browser.adapter.getCheckedCount() == 0) {
                browser.actionMode.finish();
            } else {
                browser.actionMode.invalidate();
                browser.updateTitle();
            }
        }
    }
}
