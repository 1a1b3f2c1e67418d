/*
 * Handles a tap on a picker grid cell. It reads the cell's ViewHolder from the view tag, uses its
 * position to find the ImageInfo in the adapter's item list, and saves that image as artwork only
 * when its file is still on disk.
 */
package com.lorvirel.playerprp.artwork;

import android.view.View;

import com.lorvirel.playerprp.artwork.model.ImageInfo;

import java.io.File;

final class ArtItemClickListener implements View.OnClickListener {

	final ArtPickerAdapter adapter;

	ArtItemClickListener(ArtPickerAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onClick(View view) {
		// The view's tag must be the ViewHolder set up for the cell; its position indexes the
		// adapter's current items.
		int index = ((ViewHolder) view.getTag()).position;
		ImageInfo item = (ImageInfo) adapter.items.get(index);
		String path = item.getFilename();
		File f = new File(path);
		// A file that has since been deleted is ignored silently, with no save and no error.
		if (f.exists()) {
			ArtPickerActivity.saveArtwork(adapter.pickerActivity, f, path);
		}
	}
}
