/*
 * Opens a genre row's overflow popup from its badge. The fragment prepares the menu on each click,
 * using holder.selected, which bindView sets to whether the genre is unknown. Clicks are ignored
 * while the list is in multi-select mode.
 */
package com.lorvirel.playerprp.genre;

import android.annotation.TargetApi;
import android.os.Build.VERSION_CODES;
import android.view.View;
import android.widget.PopupMenu;

final class OverflowClickListener implements View.OnClickListener {

    final GenreListAdapter adapter;
    final PopupMenu menu;
    final ViewHolder holder;

    OverflowClickListener(GenreListAdapter adapter, PopupMenu menu, ViewHolder holder) {
        this.adapter = adapter;
        this.menu = menu;
        this.holder = holder;
    }

    @Override
    @TargetApi(VERSION_CODES.HONEYCOMB)
    public void onClick(View v) {
        // Check that we're not in the multi-select mode.
        if (!adapter.selectionMode) {
            this.adapter.fragment.prepareActionMenu(menu.getMenu(), true, holder.selected);
            menu.show();
        }
    }

}
