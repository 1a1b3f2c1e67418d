/*
 * Starts the multi-selection action mode on a long press of any row but "..", with that row as the
 * first selection.
 */
package com.lorvirel.playerprp.folderbrowser;

import android.view.View;
import android.widget.AdapterView;

final class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

    final FolderListFragment browser;

    ItemLongClickListener(FolderListFragment browser) {
        this.browser = browser;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // A long press while a mode is already running returns false, so the event is not consumed
        // here.
        if (browser.actionMode == null) {

            browser.cursor.moveToPosition(position);
            // The name is stored on the fragment before the ".." check, so it changes even when
            // the press is refused.
            browser.selectedFileName = browser.cursor.getString(browser.cursor
                    .getColumnIndexOrThrow("FILE_NAME"));
            if (browser.selectedFileName.equals("..")) {
                return false;
            }

            // The mode is started before the toggle so actionMode is non-null when the selection
            // and title are updated.
            browser.actionMode = browser.activity.startSupportActionMode(browser.actionModeCallback);
            FolderListFragment.toggleSelection(browser, view, position, id);
            browser.actionMode.invalidate();
            browser.updateTitle();
            return true;
        }
        return false;
    }
}
