/*
 * Starts multi-selection on a long press in the album grid. If an action mode is already active it
 * returns false and leaves the press to normal handling. Otherwise it starts the mode, selects the
 * pressed cell, then refreshes the menu and title.
 */
package com.lorvirel.playerprp.album;

import android.view.View;
import android.widget.AdapterView;

final class AlbumItemLongClickListener
        implements AdapterView.OnItemLongClickListener {
    
    final AlbumGridFragment activity;
    
    AlbumItemLongClickListener(AlbumGridFragment activity) {
        this.activity = activity;
    }
    
    @Override
    public final boolean onItemLongClick(AdapterView l, View v, int pos,
            long id) {
        if (activity.actionMode != null) {
            return false;
        }
        activity.actionMode =
                activity.activity.startSupportActionMode(activity.actionModeCallback);
        AlbumGridFragment.selectItem(activity, v, pos, id);
        // invalidate reruns onPrepareActionMode, which now sees one selected album.
        activity.actionMode.invalidate();
        activity.updateSelectionTitle();
        return true;
    }
    
}
