package com.lorvirel.playerprp.playlist;

/**
 * Forwards progress reports to the task.
 */
/* package */ final class ProgressBridge implements ProgressListener {
	final SmartPlaylistTask task;

	ProgressBridge(SmartPlaylistTask task){
		this.task = task;
	}

	@Override
	public void onProgress(int progress) {
		// Wraps the int in a one-element array for the varargs progress call.
		task.reportProgress(new Integer[] { progress });
	}
}
