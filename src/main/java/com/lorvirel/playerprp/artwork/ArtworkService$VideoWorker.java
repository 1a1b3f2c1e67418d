/*
 * Checks whether a video has thumbnails, records the result in ArtworkCache and broadcasts a
 * video-art update. It then releases the id from ArtworkService.pendingVideoIds.
 */
package com.lorvirel.playerprp.artwork;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class ArtworkService$VideoWorker extends Worker {

    public ArtworkService$VideoWorker(Context context, WorkerParameters params) {
        super(context, params);
    }


    public ListenableWorker.Result doWork() {
        Context context = getApplicationContext();

        Data inputData = getInputData();

        long videoId = inputData.getLong("videoid", -1L);

        boolean hasThumbnails = ArtworkHelper2.hasThumbnails(context, Long.valueOf(videoId));
        // markArtwork gets false as well as true, and the broadcast below is unconditional, so
        // views are told once the check has finished, whatever its result.
        ArtworkCache.markArtwork(Long.valueOf(videoId), hasThumbnails);

        Intent intent = new Intent();
        intent.setAction("com.lorvirel.playerprp.videoartupdate");
        intent.putExtra("videoid", videoId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        synchronized (ArtworkService.pendingVideoIds) {
            ArtworkService.pendingVideoIds.remove(videoId);
        }

        return ListenableWorker.Result.success();
    }
}
