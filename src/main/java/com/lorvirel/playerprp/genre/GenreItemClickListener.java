/*
 * Handles a tap on a genre row. Outside selection mode it starts playback of the tapped genre,
 * using the name read from the fragment's cursor. In selection mode it toggles the row, then
 * either ends the mode or refreshes the menu and title.
 */
package com.lorvirel.playerprp.genre;

import android.view.View;
import android.widget.AdapterView;

final class GenreItemClickListener implements AdapterView.OnItemClickListener {
    final GenreListFragment genreFragment;

    GenreItemClickListener(GenreListFragment fragment) {
        genreFragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView adapterview, View view, int position, long id) {
        if (genreFragment.actionMode == null) {
            // The cursor is moved to the tapped position, so the name is read from the same row
            // the adapter showed.
            genreFragment.cursor.moveToPosition(position);
            String genreName = genreFragment.cursor
                    .getString(genreFragment.cursor.getColumnIndexOrThrow("name"));
            genreFragment.callbacks.playTrack(genreFragment.sourceAction, id, genreName, false);
            return;
        }

        genreFragment.toggleItemSelection(view, position, id);
        // Deselecting the last item finishes the mode, and the action mode callback then takes the
        // adapter out of selection mode.
        if (genreFragment.adapter.getSelectionCount() == 0) {
            genreFragment.actionMode.finish();
            return;
        }

        // invalidate leads to onPrepareActionMode, which rebuilds the menu only when the count
        // crosses one.
        genreFragment.actionMode.invalidate();
        genreFragment.updateSelectionTitle();
    }
}
