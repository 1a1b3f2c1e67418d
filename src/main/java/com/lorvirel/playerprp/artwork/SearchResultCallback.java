/*
 * Passes a search's ItemSource result to GoogleArtPickerActivity.applyResults; setActivity lets
 * the activity reference be swapped or set to null, after which results are dropped.
 */
package com.lorvirel.playerprp.artwork;

import com.lorvirel.playerprp.ItemSource;
import com.lorvirel.playerprp.ResultCallback;

final class SearchResultCallback implements ResultCallback {
	private GoogleArtPickerActivity activity;
	
	SearchResultCallback(GoogleArtPickerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onResult(Object object) {
		ItemSource result = (ItemSource)object;
		if (this.activity != null) {
			GoogleArtPickerActivity.applyResults(this.activity, result);
		}
	}
	
	public final void setActivity(GoogleArtPickerActivity activity) {
		this.activity = activity;
	}
}
