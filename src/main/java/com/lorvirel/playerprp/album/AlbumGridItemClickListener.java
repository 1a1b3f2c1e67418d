/*
 * Handles taps on album grid cells. Outside selection mode, a tap passes the album id, the default
 * action and the fragment's artist and genre filters to the listener. In selection mode it updates
 * the cell's selection; clearing the last selected cell finishes the mode, and otherwise the menu
 * and title are refreshed.
 */
package com.lorvirel.playerprp.album;

import android.view.View;
import android.widget.AdapterView;

final class AlbumGridItemClickListener implements AdapterView.OnItemClickListener {
    
    final AlbumGridFragment activity;
    
    AlbumGridItemClickListener(AlbumGridFragment activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView l, View v, int pos, long id) {
        if (activity.actionMode == null) {
            activity.listener.updateTrack(activity.defaultAction, id,
                    activity.artistFilter, activity.artistNameFilter,
                    activity.genreFilter, activity.genreNameFilter);
        } else {
            AlbumGridFragment.selectItem(activity, v, pos, id);
            if (activity.adapter.getSelectedCount() == 0) {
                activity.actionMode.finish();
            } else {
                activity.actionMode.invalidate();
                activity.updateSelectionTitle();
            }
        }
    }

}
