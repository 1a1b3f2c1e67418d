/*
 * Looks up an artist's image and fetches it only when ArtworkHelper reports none. It then evicts
 * the artist's cache entry and broadcasts an artist-art update carrying id and name. The id is
 * released from ArtworkService.pendingArtistIds whether or not an image was obtained.
 */
package com.lorvirel.playerprp.artwork;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class ArtworkService$ArtistInternetWorker extends Worker {

    public ArtworkService$ArtistInternetWorker(Context context, WorkerParameters params) {
        super(context, params);
    }


    public ListenableWorker.Result doWork() {
        Context context = getApplicationContext();

        Data inputData = getInputData();

        String artistName = inputData.getString("artist");
        long artistId = inputData.getLong("artistid", -1L);

        // The || short-circuits, so fetchArtistArt runs only when hasArtwork returns false.
        if (ArtworkHelper.hasArtwork(artistId, artistName) || ArtworkHelper.fetchArtistArt(context, artistId, artistName)) {
            ArtworkCache.removeLongArtwork(Long.valueOf(artistId));

            Intent intent = new Intent();
            intent.setAction("com.lorvirel.playerprp.artistartupdate");
            intent.putExtra("artistid", artistId);
            intent.putExtra("artist", artistName);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

        synchronized (ArtworkService.pendingArtistIds) {
            ArtworkService.pendingArtistIds.remove(artistId);
        }

        // Success is returned even when no image was found, so later requests on the artist chain
        // still run.
        return ListenableWorker.Result.success();
    }
}
