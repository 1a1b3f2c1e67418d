/*
 * Passes a grid cell's downloaded file to the art picker when the cell is clicked.
 */
package com.lorvirel.playerprp.album;

import android.view.View;

import java.io.File;

final class GridItemClickListener implements View.OnClickListener {
    final AlbumArtGridAdapter adapter;

    GridItemClickListener(AlbumArtGridAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        int position = (Integer) view.getTag();
        File file = adapter.files[position];
        // Cells without a downloaded file ignore the click; the position comes from the tag set in
        // getView.
        if (file != null) {
            AlbumArtPickerActivity.onArtChosen(adapter.activity, file);
        }
    }
}
