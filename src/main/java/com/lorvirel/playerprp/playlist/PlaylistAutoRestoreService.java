/*
 * Keeps a JobScheduler job armed on changes under the external audio playlists content URI and,
 * when it fires, runs a PlaylistOperationTask to restore playlists. schedule() arms the job only
 * if none with the same id is pending. onStartJob logs the triggering authorities and URIs, then
 * starts the task with a RestoreJobCallback bound to this service and the job parameters.
 * onRestoreFinished re-arms the job without the pending check, and onStopJob cancels the running
 * task.
 */
package com.lorvirel.playerprp.playlist;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import java.util.List;

/**
 * Job service that runs a playlist restore task whenever the media store's playlists change.
 */
@TargetApi(Build.VERSION_CODES.N)
public class PlaylistAutoRestoreService extends JobService {
	/**
	 * Set by onStartJob and read by onStopJob, so onStopJob relies on onStartJob having run for
	 * this service instance.
	 */
	private PlaylistOperationTask restoreTask;

	private static final int PLAYLIST_AUTO_RESTORE = 543545;

	public static void schedule(Context context) {
		scheduleJob(context, true);
	}

	/**
	 * With check true, the method returns early if a job with this id is already pending. With
	 * false it schedules anyway, and JobScheduler replaces any job that has the same id.
	 */
	static void scheduleJob(Context context, boolean check) {
		JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		if (scheduler != null) {
			if (check) {
				List<JobInfo> pending = scheduler.getAllPendingJobs();
				for (int i = 0; i < pending.size(); i++) {
					JobInfo job = pending.get(i);
					if (job.getId() == PLAYLIST_AUTO_RESTORE) {
						Log.i("PlaylistAutoRestore", "PLAYLIST_AUTO_RESTORE Job is already running");
						return;
					}
				}
			}
			Log.i("PlaylistAutoRestore", "Starting new PLAYLIST_AUTO_RESTORE Job");
			JobInfo.Builder builder = new JobInfo.Builder(PLAYLIST_AUTO_RESTORE,
					new ComponentName(context, PlaylistAutoRestoreService.class));
			builder.addTriggerContentUri(new JobInfo.TriggerContentUri(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
					JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS));
			// The update delay makes the job wait until changes have been quiet for 3000 ms. The
			// max delay caps the total wait at 3000 ms after the first change, so a burst of
			// playlist edits yields one run.
			builder.setTriggerContentMaxDelay(3000);
			builder.setTriggerContentUpdateDelay(3000);
			scheduler.schedule(builder.build());
		}
	}

	public static void cancelJob(Context context) {
		JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		if (scheduler != null) {
			Log.i("PlaylistAutoRestore", "Stop PLAYLIST_AUTO_RESTORE Job");
			scheduler.cancel(PLAYLIST_AUTO_RESTORE);
		}
	}

	@Override
	public boolean onStartJob(JobParameters params) {
		StringBuilder sb = new StringBuilder();
		sb.append("Media content has changed:\n");
		if (params.getTriggeredContentAuthorities() != null) {
			sb.append("Authorities: ");
			boolean first = true;
			for (String auth : params.getTriggeredContentAuthorities()) {
				if (first) {
					first = false;
				} else {
					sb.append(", ");
				}
				sb.append(auth);
			}
			if (params.getTriggeredContentUris() != null) {
				for (Uri uri : params.getTriggeredContentUris()) {
					sb.append("\n");
					sb.append(uri);
				}
			}
		} else {
			sb.append("(No content)");
		}
		Log.i("PlaylistAutoRestore", sb.toString());
		RestoreJobCallback callback = new RestoreJobCallback(this, params);
		restoreTask = new PlaylistOperationTask(this, callback);
		restoreTask.execute();
		// Returning true keeps the job active after this method returns, while the restore task
		// works asynchronously.
		return true;
	}

	/** A job on content changes runs once: the next change needs it scheduled again. */
	void onRestoreFinished() {
		scheduleJob(this, false);
	}

	@Override
	public boolean onStopJob(JobParameters params) {
		// cancel(false) does not interrupt a task that is already running. Returning false asks
		// the system not to retry this run.
		restoreTask.cancel(false);
		return false;
	}
}
