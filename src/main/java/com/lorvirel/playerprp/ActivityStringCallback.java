/*
 * Relays an upgrade task's text to the browser activity: each progress value updates the shown
 * message and becomes the stored name, and the final result is shown before the startup screen
 * opens. Both callbacks do nothing while the activity is null, so setActivity can detach or
 * reattach it.
 */
package com.lorvirel.playerprp;

final class ActivityStringCallback implements TaskCallback {

	private MusicBrowserActivity activity;

	private String name;

	public ActivityStringCallback(MusicBrowserActivity activity, String name) {
		this.activity = activity;
		this.name = name;
	}

	public final String getName() {
		return this.name;
	}

	public final void setActivity(MusicBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onResult(Object result) {
		String text = (String)result;
		if(this.activity != null) {
			MusicBrowserActivity.setProgressMessage(this.activity, text);
			this.activity.openStartupScreen();
		}

	}

	@Override
	public final void onProgress(Object[] values) {
		String[] texts = (String[])values;
		if(this.activity != null) {
			// Only the first progress value is used.
			this.name = texts[0];
			MusicBrowserActivity.setProgressMessage(this.activity, texts[0]);
		}

	}
}
