/*
 * Forwards a Boolean result to AlbumArtPickerActivity.updateFlag. setActivity points the callback
 * at a new activity instance or at null; while it is null, results are dropped.
 */
package com.lorvirel.playerprp.album;

import com.lorvirel.playerprp.ResultCallback;

final class PickerFlagCallback implements ResultCallback {
    
    private AlbumArtPickerActivity activity;
    
    PickerFlagCallback(AlbumArtPickerActivity activity) {
        this.activity = activity;
    }
    
    public final void setActivity(AlbumArtPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(Object object) {
        Boolean result = (Boolean) object;
        if (activity != null) {
            AlbumArtPickerActivity.updateFlag(activity, result);
        }
    }

}
