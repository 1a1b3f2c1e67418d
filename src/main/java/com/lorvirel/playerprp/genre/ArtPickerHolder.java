/*
 * Groups the grid adapter, the current ItemSource and the two picker callbacks into a single value
 * object that has no behaviour of its own.
 */
package com.lorvirel.playerprp.genre;

import com.lorvirel.playerprp.ItemSource;

final class ArtPickerHolder {
    ArtInfoCallback artCallback;
    public ItemSource info;
    BooleanCallback flagCallback;
    public ArtGridAdapter adapter;

    ArtPickerHolder(ArtGridAdapter adapter, ItemSource info,
                    ArtInfoCallback artCallback,
                    BooleanCallback flagCallback) {
        this.adapter = adapter;
        this.info = info;
        this.artCallback = artCallback;
        this.flagCallback = flagCallback;
    }

}
