/*
 * Opens a row's popup menu, rebuilding its items on each tap for a single row, with
 * holder.selected, the unknown-composer flag set in bindView, choosing the variant.
 */
package com.lorvirel.playerprp.composer;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.widget.PopupMenu;

final class ComposerMenuOpenListener implements View.OnClickListener {
    final ComposerAdapter adapter;
    final PopupMenu menu;
    final ComposerViewHolder holder;

    ComposerMenuOpenListener(ComposerAdapter composerAdapter,
            PopupMenu popupMenu, ComposerViewHolder gvh) {
        adapter = composerAdapter;
        menu = popupMenu;
        holder = gvh;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public final void onClick(View view) {
        // Taps on the badge are ignored while the adapter is in selection mode.
        if (!adapter.inSelectionMode) {
            ComposerFragment.buildActionMenu(adapter.owner, menu
                    .getMenu(), true, holder.selected);
            menu.show();
        }
    }
}
