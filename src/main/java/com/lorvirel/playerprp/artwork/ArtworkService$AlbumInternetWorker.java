/*
 * Second, network-bound step of album art lookup, queued by the album worker with a network
 * constraint. It re-checks for an art file and calls fetchAlbumArt only when none is found. On
 * success it evicts the album's cache entry and broadcasts an album-art update so listeners reload
 * the image.
 */
package com.lorvirel.playerprp.artwork;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class ArtworkService$AlbumInternetWorker extends Worker {

    public ArtworkService$AlbumInternetWorker(Context context, WorkerParameters params) {
        super(context, params);
    }


    public ListenableWorker.Result doWork() {
        Context context = getApplicationContext();

        Data inputData = getInputData();

        long albumId = inputData.getLong("albumid", -1L);
        String album = inputData.getString("album");
        String path = inputData.getString("path");

        // A file may have appeared since the request was queued; if so the fetch is skipped and
        // the code goes straight to eviction and broadcast.
        if (AlbumArtHelper.findAlbumArtFile(context, null, path, album, Long.valueOf(albumId)) == null) {
            String artist = inputData.getString("artist");
            String numTracks = inputData.getString("numtracks");
            String firstYear = inputData.getString("firstyear");
            String lastYear = inputData.getString("lastyear");

            boolean fetched = AlbumArtHelper.fetchAlbumArt(context, null, null, path, album, albumId, artist, numTracks, firstYear);
            if (!fetched) {
                // Returns success even when nothing was fetched, because each request on
                // albumInternetChain waits for its predecessor to succeed; a failure here would
                // stop every album queued after it.
                return ListenableWorker.Result.success();
            }
        }

        ArtworkCache.removeAlbumArtwork(Long.valueOf(albumId));

        Intent intent = new Intent();
        intent.setAction("com.lorvirel.playerprp.albumartupdate");
        intent.putExtra("albumid", albumId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        return ListenableWorker.Result.success();
    }
}
