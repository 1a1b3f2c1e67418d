/*
 * Turns a percentage into an upgrade progress line and has the task publish it. For 42, the string
 * "42%" fills progressFormat, and that result fills doneFormat.
 */
package com.lorvirel.playerprp;

import com.lorvirel.playerprp.playlist.ProgressListener;

final class ProgressForwarder implements ProgressListener {
	final UpgradeTask task;

	final String progressFormat;

	final String doneFormat;

	ProgressForwarder(UpgradeTask upgradeTask, String progressFormat, String doneFormat) {
		task = upgradeTask;
		this.progressFormat = progressFormat;
		this.doneFormat = doneFormat;
	}

	@Override
	public final void onProgress(int percent) {
		String progress = String.format(progressFormat, new Object[] { String.valueOf(percent) + "%" });
		task.reportProgress(new String[] { String.format(doneFormat, new Object[] { progress }) });
	}
}
