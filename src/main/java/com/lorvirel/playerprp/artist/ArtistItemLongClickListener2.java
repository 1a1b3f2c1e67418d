package com.lorvirel.playerprp.artist;

import android.view.View;
import android.widget.AdapterView;

/**
 * Long click listener for the grid view when multi-selection is
 * enabled.
 */
final class ArtistItemLongClickListener2 implements AdapterView.OnItemLongClickListener {
  final ArtistGridFragment owner;

  ArtistItemLongClickListener2(ArtistGridFragment artistGridFragment) {
    owner = artistGridFragment;
  }

  @Override
  public boolean onItemLongClick(AdapterView<?> view, View v, int position, long id) {
    if (owner.actionMode != null) {
      // We are already in action mode.
      return false;
    }
    // Start action mode
    owner.actionMode = owner.activity.startSupportActionMode(owner.actionModeCallback);
    // The long-pressed item becomes the first selection, and invalidate builds the menu for it.
    // Returning true consumes the press.
    owner.toggleSelection(v, position, id);
    owner.actionMode.invalidate();
    owner.updateSelectionTitle();
    return true;
  }
}
