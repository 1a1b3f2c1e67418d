/*
 * TaskCallback for the auto-restore job: on the result it tells the service the restore finished,
 * then calls jobFinished; progress updates are ignored.
 */
package com.lorvirel.playerprp.playlist;

import android.app.job.JobParameters;

import com.lorvirel.playerprp.TaskCallback;

final class RestoreJobCallback implements TaskCallback {
    final PlaylistAutoRestoreService service;
    final JobParameters params;

    RestoreJobCallback(PlaylistAutoRestoreService restoreService, JobParameters jobParameters) {
        service = restoreService;
        params = jobParameters;
    }

    @Override
    public final void onResult(Object obj) {
        service.onRestoreFinished();
        // false asks the job scheduler not to reschedule this job.
        service.jobFinished(params, false);
    }

    @Override
    public final void onProgress(Object values[]) {
    }
}
