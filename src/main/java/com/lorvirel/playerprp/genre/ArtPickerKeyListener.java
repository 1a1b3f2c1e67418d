/*
 * Starts a new artwork search in GenreArtPickerActivity when Enter is pressed in its search field,
 * using the field's current text as the query.
 */
package com.lorvirel.playerprp.genre;

import android.view.KeyEvent;
import android.view.View;

final class ArtPickerKeyListener implements View.OnKeyListener {
    final GenreArtPickerActivity activity;

    ArtPickerKeyListener(GenreArtPickerActivity picker) {
        activity = picker;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        // Only the key-down event is handled, so the matching key-up of the same press does not
        // start a second search.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            String searchFor = activity.searchField.getText().toString();
            GenreArtPickerActivity.hideKeyboard(activity);
            activity.startDownload(searchFor);
            return true;
        }
        // Returning false for other keys lets the field handle them normally, so typing still
        // works.
        return false;
    }
}
