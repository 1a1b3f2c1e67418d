/*
 * Opens a row's badge popup menu unless the adapter is in selection mode. Each click asks
 * PlaylistFragment.isEditable about the row's current playlist id and has the fragment prepare the
 * menu again, so a recycled row's menu matches the playlist bound when it is clicked.
 */
package com.lorvirel.playerprp.playlist;

import android.annotation.TargetApi;
import android.view.View;
import android.widget.PopupMenu;

final class ShowMenuClickListener
    implements View.OnClickListener
{

    final RowHolder holder;
    final PopupMenu menu;
    final SongListAdapter owner;

    ShowMenuClickListener(SongListAdapter songlistadapter, RowHolder rowholder, PopupMenu popupmenu)
    {
        owner = songlistadapter;
        holder = rowholder;
        menu = popupmenu;
    }

    @Override
    @TargetApi(11)
    public final void onClick(View view)
    {
        if (!owner.selectionMode)
        {
            long ids[] = new long[1];
            ids[0] = holder.boundId;
            boolean addedItems = PlaylistFragment.isEditable(ids);
            owner.owner.preparePopupMenu(menu.getMenu(), true, addedItems, holder.boundId);
            menu.show();
        }
    }
}
