package com.lorvirel.playerprp.playlist;

/**
 * Task progress reporting for playlist loading.
 */
public interface ProgressListener {

	/**
	 * Progress has been updated
	 *
	 * @param progress
	 *            The progress
	 */
	void onProgress(int progress);
}
