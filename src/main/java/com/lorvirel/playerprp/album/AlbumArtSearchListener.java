/*
 * Starts an art search with the text typed in the activity's search box and hides the soft
 * keyboard first.
 */
package com.lorvirel.playerprp.album;

import android.view.View;

final class AlbumArtSearchListener implements View.OnClickListener {
    final AlbumArtPickerActivity activity;

    AlbumArtSearchListener(AlbumArtPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        String query = activity.searchEdit.getText().toString();
        // An empty query is ignored.
        if (query.length() > 0) {
            AlbumArtPickerActivity.hideSoftKeyboard(activity);
            activity.startSearch(query);
        }
    }
}
