/*
 * Receives the Boolean outcome of an artwork save and hands it to ArtPickerActivity.onArtworkSaved
 * for the currently bound activity, dropping it when no activity is attached.
 */
package com.lorvirel.playerprp.artwork;

import com.lorvirel.playerprp.ResultCallback;

final class ArtPickerBooleanCallback implements ResultCallback {

	private ArtPickerActivity activity;

	public ArtPickerBooleanCallback(ArtPickerActivity a) {
		activity = a;
	}

	/**
	 * Rebinding lets a retained callback reach a recreated activity, and passing null detaches it
	 * so a late result is dropped.
	 */
	public final void setActivity(ArtPickerActivity a) {
		activity = a;
	}

	@Override
	public final void onResult(Object data) {
		Boolean result = (Boolean) data;
		// The field is read once into a local, so the null check and the call use the same
		// instance.
		ArtPickerActivity underlying = activity;
		if (underlying != null) {
			ArtPickerActivity.onArtworkSaved(underlying, result);
		}
	}
}
