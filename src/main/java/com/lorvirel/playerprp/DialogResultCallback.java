/*
 * Callback that, on a Boolean result, first dismisses and clears any open progress dialog. It then
 * reports the album art change for the held id and name only when the result is true; null or
 * false reports nothing.
 */
package com.lorvirel.playerprp;

final class DialogResultCallback implements ResultCallback {
	private final long id;
	private final String name;
	final MediaPlaybackActivity activity;

	public DialogResultCallback(MediaPlaybackActivity activity, long id, String name) {
		this.activity = activity;
		this.id = id;
		this.name = name;
	}

	@Override
	public void onResult(Object result) {
		Boolean confirmed = (Boolean) result;
		if (activity.progressDialog != null) {
			activity.progressDialog.dismiss();
			MediaPlaybackActivity.clearProgressDialog(activity);
		}
		if (confirmed != null && confirmed) {
			MediaPlaybackActivity.albumArtChanged(activity, id, name);
		}
	}
}
