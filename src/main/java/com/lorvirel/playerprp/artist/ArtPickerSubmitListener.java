/*
 * Search button handler for the artist art picker: it reads the search field and, when the text is
 * not empty, hides the keyboard and starts a search with that text; an empty query does nothing.
 */
package com.lorvirel.playerprp.artist;

import android.view.View;

final class ArtPickerSubmitListener implements View.OnClickListener {
    final ArtistArtPickerActivity activity;

    ArtPickerSubmitListener(ArtistArtPickerActivity pickerActivity) {
        activity = pickerActivity;
    }

    @Override
    public final void onClick(View view) {
        String query = activity.searchText.getText()
                .toString();
        if (query.length() > 0) {
            ArtistArtPickerActivity.hideKeyboard(activity);
            activity.startSearch(query);
        }
    }
}
