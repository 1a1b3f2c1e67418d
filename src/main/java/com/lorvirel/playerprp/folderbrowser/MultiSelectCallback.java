package com.lorvirel.playerprp.folderbrowser;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.R;

/**
 * Drives the multi-select action bar. The mode's tag caches whether exactly one item was checked
 * at the last refresh.
 */
final class MultiSelectCallback implements ActionMode.Callback {

    final FolderListFragment browser;

    MultiSelectCallback(FolderListFragment browser) {
        this.browser = browser;
    }

    /**
     * Helper method to refresh the contextual action bar to show the correct
     * menu items for the current selection
     *
     * @param mode the {@code ActionMode} for the contextual action bar
     * @param menu the {@code Menu} for the contextual action bar
     * @return true if the action bar was refreshed
     */
    private boolean refreshActionMode(ActionMode mode, Menu menu) {
        // A Boolean is used so that equals works against the tag. The tag is null on the first
        // call, so the first refresh always runs.
        Boolean singleSelected = browser.adapter.getCheckedCount() == 1;
        if (singleSelected.equals(mode.getTag())) {
            // The selection state hasn't changed, so don't bother updating.
            return false;
        }
        boolean filter = false;
        // getFirstCheckedPosition throws when nothing is checked. Here exactly one item is
        // checked, so it returns that item's position.
        if (singleSelected) {
            FolderListFragment.loadSelectedItem(browser, browser.adapter
                    .getFirstCheckedPosition());

            // filter is true only for a single selection whose name counts as unknown.
            // Multi-selections always pass false.
            filter = MusicUtils.isUnknown(browser.selectedFileName);
        }

        FolderListFragment.buildActionMenu(browser, menu, singleSelected, filter,
                browser.selectedFileType);
        // The tag is stored after the menu update, so a later prepare with the same single or
        // multiple state returns early.
        mode.setTag(singleSelected);

        return true;
    }

    @Override
    public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // With nothing checked, a warning toast is shown and the item is not handled. The mode
        // stays open.
        if (browser.adapter.getCheckedCount() == 0) {
            Toast.makeText(browser.activity, browser.getResources().getString(R.string.multiselect_warning_folder), Toast.LENGTH_SHORT).show();
            return false;
        }
        // Both position lists are copied before handleActionItem runs. Later changes to the
        // selection then do not alter what it acts on.
        browser.selectedSongPositions = browser.adapter.getCheckedAudioPositions();
        browser.selectedFolderPositions = browser.adapter.getCheckedItemPositions();
        return FolderListFragment.handleActionItem(browser, item.getItemId());
    }

    @Override
    public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // The refresh result is ignored and true is always returned, so the mode always starts.
        refreshActionMode(mode, menu);
        browser.adapter.setSelectionMode(true);
        return true;
    }

    @Override
    public final void onDestroyActionMode(ActionMode mode) {
        // Leaving selection mode clears every check. Nulling actionMode sends later clicks back to
        // normal handling.
        browser.adapter.setSelectionMode(false);
        browser.actionMode = null;
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return refreshActionMode(mode, menu);
    }
}
