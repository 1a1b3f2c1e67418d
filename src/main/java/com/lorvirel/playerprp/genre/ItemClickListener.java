/*
 * Handles a tap on a picker grid cell. It reads the position tag that getView set and, only when
 * that position has a downloaded file, asks GenreArtPickerActivity to save that image set as the
 * genre's art. Cells that are still loading or show the placeholder ignore taps.
 */
package com.lorvirel.playerprp.genre;

import android.view.View;

import com.lorvirel.playerprp.artwork.model.ImageSizeMap;

final class ItemClickListener implements View.OnClickListener {

    final ArtGridAdapter adapter;

    ItemClickListener(ArtGridAdapter adapter) {
        this.adapter = adapter;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        int position = ((Integer) v.getTag()).intValue();
        if (this.adapter.files[position] != null) {
            GenreArtPickerActivity.saveGenreArt(this.adapter.activity,
                    ((ImageSizeMap) this.adapter.items.get(position)));
        }
    }

}
