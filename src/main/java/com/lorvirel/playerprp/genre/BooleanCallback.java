/*
 * Passes the Boolean outcome of a save, unchanged and possibly null, to
 * GenreArtPickerActivity.onSaveFinished; after setActivity(null) the outcome is dropped.
 */
package com.lorvirel.playerprp.genre;

import com.lorvirel.playerprp.ResultCallback;

final class BooleanCallback implements ResultCallback {

    private GenreArtPickerActivity activity;

    BooleanCallback(GenreArtPickerActivity activity) {
        this.activity = activity;
    }

    public void setActivity(GenreArtPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Object result) {
        Boolean flag = (Boolean) result;
        if (this.activity != null) {
            GenreArtPickerActivity.onSaveFinished(this.activity, flag);
        }
    }
}
