/*
 * Resolves one album's art from what is on the device and, when that fails, hands the album to a
 * network worker. Missing names, track count and years come from MediaStore's album table, and a
 * folder path from the album's first track. These values go to fetchAlbumArtWithFallbacks. On
 * success the cache entry is evicted and an update broadcast; otherwise a request is appended to
 * ArtworkService.albumInternetChain. In every case the id is then released from
 * ArtworkService.pendingAlbumIds so the album can be queued again.
 */
package com.lorvirel.playerprp.artwork;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.settings.PlayerProSettings;

public class ArtworkService$AlbumWorker extends Worker {

    public ArtworkService$AlbumWorker(Context context, WorkerParameters params) {
        super(context, params);
    }


    public ListenableWorker.Result doWork() {
        Context context = getApplicationContext();

        Data inputData = getInputData();

        long albumId = inputData.getLong("albumid", -1L);
        String album = inputData.getString("album");
        String artist = inputData.getString("artist");
        String path = inputData.getString("path");
        String numTracks = inputData.getString("numtracks");
        String firstYear = inputData.getString("firstyear");
        String lastYear = inputData.getString("lastyear");
        // When true, the user's auto-download settings below are skipped; requests built by
        // ArtworkService put false.
        boolean forceInternet = inputData.getBoolean("forceinternet", false);

        // The lookup runs when either name is missing, and a found row overwrites all five values,
        // including any track count or years passed in.
        if (album == null || artist == null) {
            Cursor cursor = MusicUtils.query(context, MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, new String[] {
                    "album",
                    "artist",
                    "numsongs",
                    "minyear",
                    "maxyear"}, "_id=" + String.valueOf(albumId), null, "album_key");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    album = cursor.getString(0);
                    artist = cursor.getString(1);
                    numTracks = cursor.getString(2);
                    firstYear = cursor.getString(3);
                    lastYear = cursor.getString(4);
                }
                cursor.close();
            }
        }

        // MediaStore returns its unknown placeholder for untagged albums and artists; turning it
        // into null keeps that text from being passed on as a real name.
        if (MediaStore.UNKNOWN_STRING.equals(album)) {
            album = null;
        }
        if (MediaStore.UNKNOWN_STRING.equals(artist)) {
            artist = null;
        }

        // ArtworkService.enqueueAlbum never puts a path, so for its requests this lookup always
        // runs; tracks are ordered by title_key and the first one is used.
        if (path == null) {
            Cursor cursor = MusicUtils.query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {
                    "_data"
            }, "album_id=" + String.valueOf(albumId), null, "title_key");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(0);
                    if (path != null) {
                        // keep only the folder of the first track
                        int i = path.lastIndexOf('/');
                        if (i != -1) {
                            // Keeps the trailing slash: /music/X/01.mp3 becomes /music/X/, and a
                            // path without any slash is left whole.
                            path = path.substring(0, i + 1);
                        }
                    }
                }
                cursor.close();
            }
        }

        // These defaults apply when forceInternet is set: fetching is allowed on any non-roaming
        // network.
        boolean allowInternet = true, wifiOnly = false;

        // On success the cached entry is evicted before the broadcast, so receivers that reload do
        // not get the old cached image.
        if (AlbumArtHelper.fetchAlbumArtWithFallbacks(context, null, null, path, album, albumId, artist, numTracks, firstYear, false)) {
            ArtworkCache.removeAlbumArtwork(Long.valueOf(albumId));

            Intent intent = new Intent();
            intent.setAction("com.lorvirel.playerprp.albumartupdate");
            intent.putExtra("albumid", albumId);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } else {
            if (!forceInternet) {
                PlayerProSettings settings = PlayerProSettings.forContext(context);
                allowInternet = settings.isAlbumBrowserAutoArtDownload();
                wifiOnly = settings.isAlbumBrowserAutoArtDownloadWifiOnly();
            }

            if (allowInternet) {
                // albumInternetLock guards albumInternetChain, which cancelAlbumInternet also
                // resets; reading and replacing the chain under it keeps an append from extending
                // a continuation that was just cancelled.
                synchronized (ArtworkService.albumInternetLock) {
                    NetworkType networkType = wifiOnly ? NetworkType.UNMETERED  : NetworkType.NOT_ROAMING;

                    Constraints constraints = new Constraints.Builder()
                            .setRequiredNetworkType(networkType)
                            .build();

                    // Passes the resolved values on, so the network worker repeats none of the
                    // MediaStore lookups; forceinternet is not passed.
                    Data data = (new androidx.work.Data.Builder())
                            .putLong("albumid", albumId)
                            .putString("album", album)
                            .putString("artist", artist)
                            .putString("numtracks", numTracks)
                            .putString("firstyear", firstYear)
                            .putString("lastyear", lastYear)
                            .putString("path", path)
                            .build();

                    OneTimeWorkRequest myWork = (OneTimeWorkRequest) ((OneTimeWorkRequest.Builder)
                            ((OneTimeWorkRequest.Builder) ((OneTimeWorkRequest.Builder) (new OneTimeWorkRequest.Builder(ArtworkService$AlbumInternetWorker.class))
                                    .setInputData(data))
                                    .addTag("albuminternet"))
                                    .setConstraints(constraints))
                                    .build();

                    // A null chain, at first use or after cancelAlbumInternet, starts a new one;
                    // otherwise the request is appended and runs only after the previous one
                    // succeeds.
                    if (ArtworkService.albumInternetChain == null) {
                        ArtworkService.albumInternetChain = WorkManager.getInstance().beginWith(myWork);
                    } else {
                        ArtworkService.albumInternetChain = ArtworkService.albumInternetChain.then(myWork);
                    }
                    ArtworkService.albumInternetChain.enqueue();
                }
            }
        }

        // Released even when network work was just queued, so the same album can be queued again
        // before that work runs.
        synchronized (ArtworkService.pendingAlbumIds) {
            ArtworkService.pendingAlbumIds.remove(albumId);
        }

        return ListenableWorker.Result.success();
    }
}
