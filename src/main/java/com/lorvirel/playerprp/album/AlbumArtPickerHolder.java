/*
 * Bundles the adapter, the current item source and both picker callbacks into one object of plain
 * references, with no logic of its own.
 */
package com.lorvirel.playerprp.album;

import com.lorvirel.playerprp.ItemSource;

final class AlbumArtPickerHolder {
        
    PickerResultCallback pickerCallback;
    PickerFlagCallback flagCallback;
    
    public ItemSource result;
    public AlbumArtGridAdapter cache;
    
    AlbumArtPickerHolder(AlbumArtGridAdapter cache, ItemSource result,
            PickerResultCallback pickerCallback,
            PickerFlagCallback flagCallback) {
        this.cache = cache;
        this.result = result;
        this.pickerCallback = pickerCallback;
        this.flagCallback = flagCallback;
    }

}
