/*
 * Finds or fetches a composer's image by name alone, evicts that name's cache entry and broadcasts
 * a composer-art update. The name is then released from ArtworkService.pendingComposers.
 */
package com.lorvirel.playerprp.artwork;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class ArtworkService$ComposerInternetWorker extends Worker {

    public ArtworkService$ComposerInternetWorker(Context context, WorkerParameters params) {
        super(context, params);
    }


    public ListenableWorker.Result doWork() {
        Context context = getApplicationContext();

        Data inputData = getInputData();

        String composerName = inputData.getString("composer");

        // fetchArtistArtByName runs only when hasArtworkByName is false; composers go through the
        // artist-by-name helpers.
        if (ArtworkHelper.hasArtworkByName(composerName) || ArtworkHelper.fetchArtistArtByName(context, composerName)) {
            ArtworkCache.removeStringArtwork(composerName);

            Intent intent = new Intent();
            intent.setAction("com.lorvirel.playerprp.composerartupdate");
            intent.putExtra("composer", composerName);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

        // Released whether or not an image was found, so a failed name can be queued again.
        synchronized (ArtworkService.pendingComposers) {
            ArtworkService.pendingComposers.remove(composerName);
        }

        return ListenableWorker.Result.success();
    }
}
