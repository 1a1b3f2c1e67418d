/*
 * Handles a choice from a row's badge popup menu by copying the row's bound playlist id, name and
 * position into the fragment's selection fields as a one-item selection, then passing the item id
 * to the fragment and returning its result.
 */
package com.lorvirel.playerprp.playlist;

import android.view.MenuItem;
import android.widget.PopupMenu;

final class MenuItemClickHandler
    implements PopupMenu.OnMenuItemClickListener
{

    final RowHolder holder;
    final SongListAdapter owner;

    MenuItemClickHandler(SongListAdapter songlistadapter, RowHolder rowholder)
    {
        owner = songlistadapter;
        holder = rowholder;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuitem)
    {
        owner.owner.selectedPlaylistId = holder.boundId;
        owner.owner.selectedPlaylistName = holder.name;
        owner.owner.selectedIds = (new long[] {
            holder.boundId
        });
        owner.owner.selectedPositions = (new int[] {
            holder.position
        });
        return owner.owner.onPopupMenuItemSelected(menuitem.getItemId());
    }
}
