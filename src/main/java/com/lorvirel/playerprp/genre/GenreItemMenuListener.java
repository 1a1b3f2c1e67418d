/*
 * Handles a choice from a row's overflow popup. It first copies that row's genre id, name and
 * position into the fragment's selection fields as a one-item selection. It then passes the menu
 * item id to handleActionItem, whose boolean becomes the click's result.
 */
package com.lorvirel.playerprp.genre;

import android.view.MenuItem;
import android.widget.PopupMenu;

final class GenreItemMenuListener implements PopupMenu.OnMenuItemClickListener {

    final GenreListAdapter adapter;
    final ViewHolder holder;

    GenreItemMenuListener(GenreListAdapter adapter, ViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        // The holder is read at click time, so these values are whatever genre the recycled row is
        // bound to at that moment.
        this.adapter.fragment.selectedGenreId = holder.genreId;
        this.adapter.fragment.selectedGenreName = holder.name;
        this.adapter.fragment.selectedIds = new long[] { holder.genreId };
        this.adapter.fragment.selectedPositions = new int[] { holder.position };

        return this.adapter.fragment.handleActionItem(
                item.getItemId());
    }

}
