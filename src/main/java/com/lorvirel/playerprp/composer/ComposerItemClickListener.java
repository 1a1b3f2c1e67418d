/*
 * Outside action mode, a tap reads the tapped row's composer from the fragment's cursor and
 * reports it with the play mode to the status listener; inside, it toggles the row's selection.
 */
package com.lorvirel.playerprp.composer;

import android.view.View;
import android.widget.AdapterView;

final class ComposerItemClickListener implements AdapterView.OnItemClickListener {
    final ComposerGridFragment owner;

    ComposerItemClickListener(final ComposerGridFragment composerGridFragment) {
        owner = composerGridFragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view,
            int position, long id) {
        if (owner.actionMode == null) {
            owner.cursor.moveToPosition(position);
            String composer = owner.cursor.getString(owner.cursor
                    .getColumnIndexOrThrow("composer"));
            owner.listener.onStatusDetail(owner.playMode, composer);
        } else {
            owner.adapter.toggleItem(position, id);
            int selectCount = owner.adapter.getSelectedCount();
            // Deselecting the last row ends action mode; otherwise the menu is re-prepared and the
            // title updated for the new count.
            if (selectCount == 0) {
                owner.actionMode.finish();
            } else {
                owner.actionMode.invalidate();
                owner.updateMultiTitle();
            }
        }
    }
}
