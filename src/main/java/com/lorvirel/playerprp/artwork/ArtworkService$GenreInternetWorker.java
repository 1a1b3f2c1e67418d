/*
 * Makes sure a genre image is cached, building it through GenreArtCache when missing. It then
 * evicts the ArtworkCache entry stored under the genre id and broadcasts a genre-art update
 * carrying id and name. The id leaves ArtworkService.pendingGenreIds in every case.
 */
package com.lorvirel.playerprp.artwork;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class ArtworkService$GenreInternetWorker extends Worker {

    public ArtworkService$GenreInternetWorker(Context context, WorkerParameters params) {
        super(context, params);
    }


    public ListenableWorker.Result doWork() {
        Context context = getApplicationContext();

        Data inputData = getInputData();

        String genreName = inputData.getString("genre");
        long genreId = inputData.getLong("genreid", -1L);

        // The check and build go by name, while eviction, the broadcast and the pending set use
        // the id, so both keys must be in the input.
        if (GenreArtCache.hasGenreArt(genreName) || GenreArtCache.cacheGenreArt(context, genreName)) {
            ArtworkCache.removeTrackArtwork(Long.valueOf(genreId));

            Intent intent = new Intent();
            intent.setAction("com.lorvirel.playerprp.genreartupdate");
            intent.putExtra("genreid", genreId);
            intent.putExtra("genre", genreName);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

        synchronized (ArtworkService.pendingGenreIds) {
            ArtworkService.pendingGenreIds.remove(genreId);
        }

        return ListenableWorker.Result.success();
    }
}
