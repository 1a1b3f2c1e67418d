/*
 * Handles taps on rows of the fragment's list. Rows before loadState and rows with id -1 are
 * ignored; for the others, the cursor is moved to the row and its mime type is mapped to a
 * category. With no action mode open, albums and artists go to the fragment's track callbacks and
 * songs are played. With a mode open, only rows of the mode's category toggle their selection, and
 * the mode ends when the last item is deselected.
 */
package com.lorvirel.playerprp.track;

import android.view.View;
import android.widget.AdapterView;

final class ItemClickListener implements AdapterView.OnItemClickListener {
    final QueryListFragment fragment;

    ItemClickListener(final QueryListFragment fragment) {
        this.fragment = fragment;
    }

    public final void onItemClick(final AdapterView parent, final View view, final int unsortedPos, final long id) {
        // Positions below loadState are skipped, and later positions are shifted down by loadState
        // when selecting, so the row at loadState has selection index 0.
        if (unsortedPos < this.fragment.loadState || id == -1L) {
            return;
        }
        this.fragment.cursor.moveToPosition(unsortedPos);
        final String mimeTypeGroup = QueryListFragment.getMimeCategory(
            this.fragment.cursor.getString(fragment.cursor.getColumnIndexOrThrow("mime_type"))
        );
        if (this.fragment.actionMode == null) {
            if ("album".equals(mimeTypeGroup)) {
                this.fragment.callbacks.updateTrack(fragment.albumAction,id,null,null,null,null);
            }
            else if ("artist".equals(mimeTypeGroup)) {
                final String s = this.fragment.cursor.getString(
                    this.fragment.cursor.getColumnIndexOrThrow("artist"));
                this.fragment.queryCallbacks.updateTrack(fragment.artistAction,id,s,null,null,false);
            }
            else {
                QueryListFragment.playSong(fragment, id);
            }
        }
        else if (mimeTypeGroup.equals(this.fragment.multiModeType)) {
            QueryListFragment.toggleItemSelection(fragment,
                view,unsortedPos - this.fragment.loadState,id);
            // An empty selection finishes the mode. Otherwise invalidate runs the prepare
            // callback, so the menu can switch between its single-item and multi-item versions.
            if (this.fragment.adapter.getSelectedCount() == 0) {
                this.fragment.actionMode.finish();
                return;
            }
            this.fragment.actionMode.invalidate();
            fragment.updateSelectionTitle();
        }
    }
}
