/*
 * Starts a picker search when Enter is pressed in the search box and the text is not empty, hiding
 * the keyboard first. Every Enter key-down is consumed even with an empty query, while other keys
 * and key-up events pass through.
 */
package com.lorvirel.playerprp.artist;

import android.view.KeyEvent;
import android.view.View;

final class SearchKeyListener implements View.OnKeyListener {
    final ArtistArtPickerActivity activity;

    SearchKeyListener(ArtistArtPickerActivity a) {
        activity = a;
    }

    @Override
    public final boolean onKey(final View v, final int keyCode, final KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
            final String query = activity.searchText.getText().toString();
            if(query.length() > 0) {
                ArtistArtPickerActivity.hideKeyboard(activity);
                activity.startSearch(query);
            }
            return true;
        }
        return false;
    }
}
