/*
 * Forwards the ItemSource produced by a search to GenreArtPickerActivity.showSearchResult; once
 * the activity field is null, the result is dropped.
 */
package com.lorvirel.playerprp.genre;

import com.lorvirel.playerprp.ItemSource;
import com.lorvirel.playerprp.ResultCallback;

final class ArtInfoCallback implements ResultCallback {

    private GenreArtPickerActivity activity;

    ArtInfoCallback(GenreArtPickerActivity activity) {
        this.activity = activity;
    }

    /**
     * Replacing the activity redirects any results still in flight; passing null makes onResult
     * ignore them.
     */
    public void setActivity(GenreArtPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Object result) {
        ItemSource info = (ItemSource) result;
        if (activity != null) {
            GenreArtPickerActivity.showSearchResult(this.activity, info);
        }
    }

}
