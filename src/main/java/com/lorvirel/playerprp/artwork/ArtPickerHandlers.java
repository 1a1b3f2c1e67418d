/*
 * Plain holder that groups an art picker adapter, its current ItemSource and the two result
 * callbacks into one object, with no behaviour of its own.
 */
package com.lorvirel.playerprp.artwork;

import com.lorvirel.playerprp.ItemSource;

final class ArtPickerHandlers {

	public ArtPickerAdapter adapter;
	public ItemSource result;
	public ArtPickerCallback resultCallback;
	public ArtPickerBooleanCallback booleanCallback;

	public ArtPickerHandlers(ArtPickerAdapter a, ItemSource r, ArtPickerCallback cr, ArtPickerBooleanCallback cb) {
		adapter = a;
		result = r;
		resultCallback = cr;
		booleanCallback = cb;
	}

}
