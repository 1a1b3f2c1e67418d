/*
 * Drives the contextual action bar used for multi-selection in the query list. The mode's menu is
 * rebuilt from the fragment's multiModeType and the current selection count, and taps on its items
 * are forwarded to the fragment's album, artist or song handler. The mode's tag remembers whether
 * the last menu was built for exactly one selected item, so later prepare calls skip the rebuild
 * until that changes. Creating the mode turns on the adapter's selection mode. Destroying it turns
 * that off and clears the fragment's actionMode field, which the item click listeners check to
 * tell whether selection is active.
 */
package com.lorvirel.playerprp.track;

import android.content.res.Resources;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.R;

final class ActionModeCallback implements ActionMode.Callback {
    final QueryListFragment fragment;

    ActionModeCallback(final QueryListFragment fragment) {
        this.fragment = fragment;
    }

    // Rebuilds the menu only when the single/multiple selection state has changed
    private boolean updateActionMode(final ActionMode mode, final Menu menu) {
        // The Boolean tag is compared with equals against the mode's tag, and a mode with no tag
        // yet never matches, so the first call always builds. For example, going from 1 selected
        // item to 2 changes the tag from true to false and rebuilds; going from 2 to 3 keeps false
        // and returns early.
        final boolean singleSelection = this.fragment.adapter.getSelectedCount() == 1;
        final Boolean tag = singleSelection;
        if (tag.equals(mode.getTag())) {
            return false;
        }
        // firstFlag is the fourth argument to each build method. It means album unknown for
        // albums, artist unknown for artists, and album and artist both unknown for songs; it
        // stays false with several items selected.
        boolean firstFlag;
        if ("album".equals(this.fragment.multiModeType)) {
            firstFlag = false;
            boolean albumArtistUnknown;
            if (singleSelection) {
                // With exactly one item selected, its details are loaded, so the single-item
                // entries that need a name are left out when it is unknown.
                this.fragment.selectAlbumAt(this.fragment.adapter.getFirstSelectedPosition());
                firstFlag = MusicUtils.isUnknown(this.fragment.selectedAlbum);
                albumArtistUnknown = MusicUtils.isUnknown(this.fragment.selectedAlbumArtist);
            }
            else {
                // No single album is loaded when several are selected, so neither name can be
                // checked and both flags stay false.
                albumArtistUnknown = false;
            }
            QueryListFragment.buildAlbumMenu(fragment, menu, singleSelection, firstFlag, albumArtistUnknown);
        }
        else {
            if ("artist".equals(this.fragment.multiModeType)) {
                firstFlag = false;
                if (singleSelection) {
                    QueryListFragment.selectArtistAt(fragment, this.fragment.adapter.getFirstSelectedPosition());
                    firstFlag = MusicUtils.isUnknown(this.fragment.selectedArtist);
                }
                QueryListFragment.buildArtistMenu(fragment, menu, singleSelection, firstFlag);
            }
            else {
                firstFlag = false;
                if (singleSelection) {
                    QueryListFragment.selectSongAt(fragment, this.fragment.adapter.getFirstSelectedPosition());
                    // For songs, lyrics are left out only when both the album and the artist are
                    // unknown.
                    firstFlag = MusicUtils.isUnknown(this.fragment.selectedAlbum) && MusicUtils.isUnknown(this.fragment.selectedArtist);
                }
                QueryListFragment.buildSongMenu(fragment, menu, singleSelection, firstFlag);
            }
        }
        // The tag is stored only after the menu has been built, so the next prepare call for the
        // same kind of selection returns false.
        mode.setTag(tag);
        // Returning true tells the framework that the menu changed and must be redrawn.
        return true;
    }

    @Override
    public final boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
        // A tap with nothing selected shows a warning and leaves the item unhandled. The album
        // warning text is used whatever the mode type is.
        if (this.fragment.adapter.getSelectedCount() == 0) {
            Resources r = this.fragment.getResources();
            Toast.makeText(this.fragment.activity,
                    r.getString(R.string.multiselect_warning_album), Toast.LENGTH_SHORT).show();
            return false;
        }
        // The selected positions and ids are copied into the fields for the current type before
        // delegating, so they are in place on the fragment when the handler runs.
        if ("album".equals(this.fragment.multiModeType)) {
            this.fragment.selectedAlbumPositions = this.fragment.adapter.getSelectedPositions();
            this.fragment.selectedAlbumIds = this.fragment.adapter.getSelectedIds();
            return QueryListFragment.handleAlbumAction(fragment, item.getItemId());
        }
        if ("artist".equals(this.fragment.multiModeType)) {
            this.fragment.selectedArtistPositions = this.fragment.adapter.getSelectedPositions();
            this.fragment.selectedArtistIds = this.fragment.adapter.getSelectedIds();
            return QueryListFragment.handleArtistAction(fragment, item.getItemId());
        }
        // Any multiModeType other than album or artist is handled as songs.
        this.fragment.selectedSongPositions = this.fragment.adapter.getSelectedPositions();
        this.fragment.selectedSongIds = this.fragment.adapter.getSelectedIds();
        return QueryListFragment.handleSongAction(fragment, item.getItemId());
    }

    @Override
    public final boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
        // The result is ignored because creation always proceeds. The first build happens here
        // because the new mode has no tag yet.
        this.updateActionMode(mode, menu);
        this.fragment.adapter.setSelectionMode(true);
        return true;
    }

    @Override
    public final void onDestroyActionMode(final ActionMode mode) {
        this.fragment.adapter.setSelectionMode(false);
        // With actionMode null, later taps go back to plain item handling and a long press can
        // start a new mode.
        this.fragment.actionMode = null;
    }

    @Override
    public final boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
        return this.updateActionMode(mode, menu);
    }
}
