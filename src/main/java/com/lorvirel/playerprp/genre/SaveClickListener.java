/*
 * Starts a download from the activity's search field: it reads the text, hides the keyboard, then
 * passes the text to startDownload. The text is read before the keyboard is hidden.
 */
package com.lorvirel.playerprp.genre;

import android.view.View;

final class SaveClickListener implements View.OnClickListener {
    final GenreArtPickerActivity activity;

    SaveClickListener(GenreArtPickerActivity activity) {
        this.activity = activity;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        final String searchText = activity.searchField.getText().toString();
        GenreArtPickerActivity.hideKeyboard(this.activity);
        this.activity.startDownload(searchText);
    }
}
