/*
 * Forwards an ItemSource result to AlbumArtPickerActivity.updateItems for whichever activity the
 * callback currently points at. setActivity swaps that activity or sets null, and results that
 * arrive while it is null are dropped.
 */
package com.lorvirel.playerprp.album;

import com.lorvirel.playerprp.ItemSource;
import com.lorvirel.playerprp.ResultCallback;

final class PickerResultCallback implements ResultCallback {

    private AlbumArtPickerActivity activity;

    PickerResultCallback(AlbumArtPickerActivity activity) {
        this.activity = activity;
    }

    public final void setActivity(AlbumArtPickerActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onResult(Object object) {
        ItemSource result = (ItemSource) object;
        if (activity != null) {
            AlbumArtPickerActivity.updateItems(activity, result);
        }
    }

}
