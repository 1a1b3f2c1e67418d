package com.lorvirel.playerprp.artist;

import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;

/**
 * Click listener for artist grid item list. Handles both single item selection
 * as well as multi-select mode.
 */
final class ArtistItemClickListener2 implements AdapterView.OnItemClickListener {
  final ArtistGridFragment owner;

  ArtistItemClickListener2(ArtistGridFragment artistGridFragment) {
    owner = artistGridFragment;
  }

  @Override
  public void onItemClick(AdapterView<?> view, View v, int position, long id) {
    // Outside action mode, a tap opens the artist. Inside it, the tap toggles selection and ends
    // the mode once nothing is selected.
    if (owner.actionMode == null) {
      // Normal mode: pass the clicked artist to the callbacks
      owner.cursor.moveToPosition(position);
      final String artist = owner.cursor.getString(owner.cursor.getColumnIndexOrThrow(
          MediaStore.Audio.Artists.ARTIST));
      owner.callbacks.updateTrack(owner.clickAction, id, artist, owner.genreId, owner.genreName, false);
    } else {
      //multi-select mode
      owner.toggleSelection(v, position, id);
      if (owner.adapter.getSelectedCount() == 0) {
        owner.actionMode.finish();
      } else {
        owner.actionMode.invalidate();
        owner.updateSelectionTitle();
      }
    }
  }
}
