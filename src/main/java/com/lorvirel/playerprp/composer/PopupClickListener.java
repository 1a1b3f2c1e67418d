/*
 * Opens a grid cell's popup menu when its badge is tapped. The menu is rebuilt each time for a
 * single composer, using that row's unknown flag. Taps while the adapter is in selection mode are
 * ignored.
 */
package com.lorvirel.playerprp.composer;

import android.support.v7.widget.PopupMenu;
import android.view.View;

final class PopupClickListener implements View.OnClickListener {
    final ComposerAdapter2 adapter;
    final PopupMenu menu;
    final ComposerMenuClickListener menuItemListener;

    PopupClickListener(ComposerAdapter2 adapter,
            PopupMenu popupMenu, ComposerMenuClickListener menuItemListener) {
        this.adapter = adapter;
        this.menu = popupMenu;
        this.menuItemListener = menuItemListener;
    }

    @Override
    public final void onClick(View v) {
        if (!adapter.selectionMode) {
            // Rebuilt on every tap because the cell may now be bound to a different composer than
            // when the menu was last shown.
            ComposerGridFragment.buildActionModeMenu(adapter.fragment, menu.getMenu(), true,
                    menuItemListener.unknownComposer);
            menu.show();
        }
    }
}
