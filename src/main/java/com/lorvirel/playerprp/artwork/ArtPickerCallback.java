/*
 * Receives the ItemSource fetched for the art picker and forwards it to
 * ArtPickerActivity.onArtworkFetched. It does nothing while no activity is bound, and setActivity
 * lets the caller rebind or detach it.
 */
package com.lorvirel.playerprp.artwork;

import com.lorvirel.playerprp.ItemSource;
import com.lorvirel.playerprp.ResultCallback;

final class ArtPickerCallback implements ResultCallback {

	private ArtPickerActivity activity;

	public ArtPickerCallback(ArtPickerActivity a) {
		activity = a;
	}

	public final void setActivity(ArtPickerActivity a) {
		activity = a;
	}

	@Override
	public final void onResult(Object data) {
		ItemSource result = (ItemSource) data;
		// The field is read once, so the check and the forward see the same activity even if
		// setActivity runs in between.
		ArtPickerActivity underlying = activity;
		if (underlying != null) {
			ArtPickerActivity.onArtworkFetched(underlying, result);
		}
	}
}
