/*
 * A long press starts multi-select on the pressed row, unless action mode is already running, in
 * which case the event is left unconsumed.
 */
package com.lorvirel.playerprp.composer;

import android.view.View;
import android.widget.AdapterView;

final class ComposerItemLongClickListener implements
        AdapterView.OnItemLongClickListener {
    final ComposerFragment owner;
    ComposerItemLongClickListener(ComposerFragment composerFragment) {
        owner = composerFragment;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> parent, View view,
            int position, long id) {
        if (owner.actionMode != null) {
            return false;
        }
        // actionMode is assigned first; invalidate afterwards makes the callback's
        // onPrepareActionMode run with the row selected.
        owner.actionMode = owner.host
                .startSupportActionMode(owner.multiSelectCallback);
        ComposerFragment.updateItemSelection(owner, view, position, id);
        owner.actionMode.invalidate();
        owner.updateSelectionTitle();
        return true;
    }
}
