/*
 * Drives the artist grid's contextual action mode. The mode's tag stores whether the last built
 * menu was for a single selection, so the menu is rebuilt only when the selection moves between
 * one item and several. Item clicks take a snapshot of the selection before the fragment handles
 * them, and ending the mode turns selection off.
 */
package com.lorvirel.playerprp.artist;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.R;

/**
 * Action mode callbacks for multi-selection in the artist grid.
 */
final class MultiSelectActionModeCallback implements ActionMode.Callback {
  final ArtistGridFragment owner;

  MultiSelectActionModeCallback(ArtistGridFragment artistGridFragment) {
    owner = artistGridFragment;
  }

  private boolean refreshActionMode(ActionMode mode, Menu menu) {
    final boolean singleSelection = 1 == owner.adapter.getSelectedCount();
    Boolean oldValue = (Boolean) mode.getTag();
    final Boolean newValue = singleSelection;
    // On the first call the tag is null, and Boolean.equals(null) is false, so the menu is always
    // built. Example: going from 1 to 2 selected changes TRUE to FALSE and rebuilds the menu,
    // while going from 2 to 3 keeps FALSE and returns false.
    if (newValue.equals(oldValue)) {
      // No change
      return false;
    }

    boolean unknownArtist = false;
    if (singleSelection) {
      // Only a single selection resolves the artist, so it can be checked for being unknown before
      // the menu is built.
      owner.selectArtistAt(owner.adapter.getFirstSelectedPosition());
      unknownArtist = MusicUtils.isUnknown(owner.selectedArtist);
    }
    owner.buildActionMenu(menu, singleSelection, unknownArtist);
    mode.setTag(newValue);
    return true;
  }

  @Override
  public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
    if (owner.adapter.getSelectedCount() == 0) {
      Toast.makeText(owner.activity,
          owner.getResources().getString(R.string.multiselect_warning_artist),
          Toast.LENGTH_SHORT).show();
      return false;
    }
    // The positions and ids are copied to the fragment before the action, because handleActionItem
    // may end the mode and clear the selection.
    owner.selectedPositions = owner.adapter.getSelectedPositions();
    owner.selectedArtistIds = owner.adapter.getSelectedIds();
    return owner.handleActionItem(item);
  }

  @Override
  public boolean onCreateActionMode(ActionMode mode, Menu menu) {
    refreshActionMode(mode, menu);
    owner.adapter.setSelectionMode(true);
    return true;
  }

  @Override
  public void onDestroyActionMode(ActionMode mode) {
    owner.adapter.setSelectionMode(false);
    // Clearing the field puts the grid's click listener back into normal mode, and lets the next
    // long click start a new action mode.
    owner.actionMode = null;
  }

  @Override
  public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
    return refreshActionMode(mode, menu);
  }
}
