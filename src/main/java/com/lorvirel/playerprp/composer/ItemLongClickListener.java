/*
 * Starts multi-selection on a long press: it opens the action mode, selects the pressed item,
 * refreshes the mode's menu and updates the selection title.
 */
package com.lorvirel.playerprp.composer;

import android.view.View;
import android.widget.AdapterView;

final class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final ComposerGridFragment fragment;

    ItemLongClickListener(ComposerGridFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (fragment.actionMode != null) {
            // When a mode is already active, returning false leaves the long press unconsumed.
            return false;
        }
        fragment.actionMode = fragment.activity.startSupportActionMode(fragment.actionModeCallback);
        // The item is toggled after the mode starts, so the invalidate below sees one selected
        // item.
        fragment.adapter.toggleItem(position, id);
        fragment.actionMode.invalidate();
        fragment.updateMultiTitle();
        return true;
    }
}
