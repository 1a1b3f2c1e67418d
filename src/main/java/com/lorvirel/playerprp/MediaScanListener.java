/*
 * Receives item text for a fragment, a duration per key, and one final completion call.
 */
package com.lorvirel.playerprp;

public interface MediaScanListener {
	void onItem(BrowseFragment fragment, String text);

	void onDuration(String key, long duration);

	void onDone();
}
