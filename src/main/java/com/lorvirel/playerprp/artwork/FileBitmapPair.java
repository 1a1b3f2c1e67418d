/*
 * Pairs a file with a bitmap in two public final fields set by the constructor.
 */
package com.lorvirel.playerprp.artwork;

import android.graphics.Bitmap;

import java.io.File;

public final class FileBitmapPair {

	public FileBitmapPair(File file, Bitmap bitmap) {
		this.file = file;
		this.bitmap = bitmap;
	}
	public final File file;
	public final Bitmap bitmap;
}
