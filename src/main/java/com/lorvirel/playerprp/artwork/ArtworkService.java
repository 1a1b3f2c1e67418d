/*
 * Queues background artwork jobs with WorkManager, one serial chain per kind: albums, artists,
 * composers, genres and videos, plus a chain of album network fetches that the album worker feeds.
 * Each enqueue method adds its key to that kind's pending set while holding that set's lock, and
 * builds a request only when the key was new, so a key already waiting is ignored. The matching
 * worker removes the key when it ends. Each cancel method drops the stored chain and cancels all
 * work with the kind's tag, so later requests start a fresh chain.
 */
package com.lorvirel.playerprp.artwork;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkContinuation;
import androidx.work.WorkManager;

import java.util.HashSet;
import java.util.Set;

public final class ArtworkService {

    /**
     * Last continuation of each chain. Each new request is appended after it with then, so
     * requests of one kind run one after another in queue order; each field is read and replaced
     * only while its kind's pending set is held.
     */
    private static WorkContinuation albumChain;
    private static WorkContinuation artistChain;
    private static WorkContinuation composerChain;
    private static WorkContinuation genreChain;
    private static WorkContinuation videoChain;

    /**
     * Package-visible so the album worker can append network requests; guarded by
     * albumInternetLock, not by pendingAlbumIds.
     */
    static WorkContinuation albumInternetChain;

    /**
     * Keys queued and not yet finished, one set per kind, each also serving as its own lock. Ids
     * are added and removed as boxed Long values, and composers by name.
     */
    static final Set pendingAlbumIds = new HashSet();
    static final Set pendingArtistIds = new HashSet();
    static final Set pendingComposers = new HashSet();
    static final Set pendingGenreIds = new HashSet();
    static final Set pendingVideoIds = new HashSet();

    static final Object albumInternetLock = new Object();


    /**
     * Queues with only the id; the album worker looks up names, counts and years itself.
     */
    public static void queueAlbum(long albumId) {
        enqueueAlbum(albumId, null, null, null, null, null);
    }


    /**
     * Passing album and artist lets the worker skip its MediaStore album lookup, which runs only
     * when either is null.
     */
    public static void queueAlbumDetails(long albumId, String album, String artist, String numTracks, String firstYear, String lastYear) {
        enqueueAlbum(albumId, album, artist, numTracks, firstYear, lastYear);
    }


    private static void enqueueAlbum(long albumId, String album, String artist, String numTracks, String firstYear, String lastYear) {
        synchronized (pendingAlbumIds) {
            // add returns false for an id already waiting, so a repeat call makes no second
            // request.
            if (pendingAlbumIds.add(albumId)) {
                Data data = (new androidx.work.Data.Builder())
                        .putLong("albumid", albumId)
                        .putString("album", album)
                        .putString("artist", artist)
                        .putString("numtracks", numTracks)
                        .putString("firstyear", firstYear)
                        .putString("lastyear", lastYear)
                        .putBoolean("forceinternet", false)
                        .build();

                // No network constraint is set here; the network step is queued separately by the
                // worker with its own constraint.
                OneTimeWorkRequest myWork = (OneTimeWorkRequest) ((OneTimeWorkRequest.Builder)
                        ((OneTimeWorkRequest.Builder) (new OneTimeWorkRequest.Builder(ArtworkService$AlbumWorker.class))
                                .setInputData(data))
                                .addTag("album"))
                                .build();

                // The first call begins the chain and later calls append to it. Because then waits
                // for success of what came before, the workers return success even when no art is
                // found.
                if (albumChain == null) {
                    albumChain = WorkManager.getInstance().beginWith(myWork);
                } else {
                    albumChain = albumChain.then(myWork);
                }
                albumChain.enqueue();
            }
        }
    }


    /**
     * Clears the chain before cancelling: dependants of cancelled work are cancelled too, so
     * appending to the old continuation would cancel every later request. pendingAlbumIds is left
     * alone because the album worker has already released those ids.
     */
    public static void cancelAlbumInternet() {
        synchronized (albumInternetLock) {
            albumInternetChain = null;
            WorkManager.getInstance().cancelAllWorkByTag("albuminternet");
        }
    }


    public static void enqueueArtist(long artistId, String artistName, boolean wifiOnly) {
        synchronized (pendingArtistIds) {
            if (pendingArtistIds.add(artistId)) {
                // Wifi-only maps to UNMETERED; otherwise any connection that is not roaming is
                // accepted.
                NetworkType networkType = wifiOnly ? NetworkType.UNMETERED  : NetworkType.NOT_ROAMING;

                androidx.work.Constraints constraints = new Constraints.Builder()
                        .setRequiredNetworkType(networkType)
                        .build();

                Data data = (new androidx.work.Data.Builder())
                        .putLong("artistid", artistId)
                        .putString("artist", artistName)
                        .build();

                OneTimeWorkRequest myWork = (OneTimeWorkRequest) ((OneTimeWorkRequest.Builder)
                        ((OneTimeWorkRequest.Builder) ((OneTimeWorkRequest.Builder) (new OneTimeWorkRequest.Builder(ArtworkService$ArtistInternetWorker.class))
                                .setInputData(data))
                                .addTag("artist"))
                                .setConstraints(constraints))
                                .build();

                if (artistChain == null) {
                    artistChain = WorkManager.getInstance().beginWith(myWork);
                } else {
                    artistChain = artistChain.then(myWork);
                }
                artistChain.enqueue();
            }
        }
    }


    /**
     * Clearing the set lets every cancelled artist be queued again; the chain is reset for the
     * same reason as in cancelAlbumInternet.
     */
    public static void cancelArtist() {
        synchronized (pendingArtistIds) {
            pendingArtistIds.clear();
            artistChain = null;
            WorkManager.getInstance().cancelAllWorkByTag("artist");
        }
    }


    /**
     * Keyed by name, so two composers with the same name share one request.
     */
    public static void enqueueComposer(String composer, boolean wifiOnly) {
        synchronized (pendingComposers) {
            if (pendingComposers.add(composer)) {
                NetworkType networkType = wifiOnly ? NetworkType.UNMETERED  : NetworkType.NOT_ROAMING;

                androidx.work.Constraints constraints = new Constraints.Builder()
                        .setRequiredNetworkType(networkType)
                        .build();

                Data data = (new androidx.work.Data.Builder())
                        .putString("composer", composer)
                        .build();

                OneTimeWorkRequest myWork = (OneTimeWorkRequest) ((OneTimeWorkRequest.Builder)
                        ((OneTimeWorkRequest.Builder) ((OneTimeWorkRequest.Builder) (new OneTimeWorkRequest.Builder(ArtworkService$ComposerInternetWorker.class))
                                .setInputData(data))
                                .addTag("composer"))
                                .setConstraints(constraints))
                                .build();

                if (composerChain == null) {
                    composerChain = WorkManager.getInstance().beginWith(myWork);
                } else {
                    composerChain = composerChain.then(myWork);
                }
                composerChain.enqueue();
            }
        }
    }


    public static void cancelComposer() {
        synchronized (pendingComposers) {
            pendingComposers.clear();
            composerChain = null;
            WorkManager.getInstance().cancelAllWorkByTag("composer");
        }
    }


    /**
     * Same pattern as enqueueArtist, with the genre id as the key and the name passed on for the
     * worker's cache lookup.
     */
    public static void enqueueGenre(long genreId, String genreName, boolean wifiOnly) {
        synchronized (pendingGenreIds) {
            if (pendingGenreIds.add(genreId)) {
                NetworkType networkType = wifiOnly ? NetworkType.UNMETERED  : NetworkType.NOT_ROAMING;

                androidx.work.Constraints constraints = new Constraints.Builder()
                        .setRequiredNetworkType(networkType)
                        .build();

                Data data = (new androidx.work.Data.Builder())
                        .putLong("genreid", genreId)
                        .putString("genre", genreName)
                        .build();

                OneTimeWorkRequest myWork = (OneTimeWorkRequest) ((OneTimeWorkRequest.Builder)
                        ((OneTimeWorkRequest.Builder) ((OneTimeWorkRequest.Builder) (new OneTimeWorkRequest.Builder(ArtworkService$GenreInternetWorker.class))
                                .setInputData(data))
                                .addTag("genre"))
                                .setConstraints(constraints))
                                .build();

                if (genreChain == null) {
                    genreChain = WorkManager.getInstance().beginWith(myWork);
                } else {
                    genreChain = genreChain.then(myWork);
                }
                genreChain.enqueue();
            }
        }
    }


    public static void cancelGenre() {
        synchronized (pendingGenreIds) {
            pendingGenreIds.clear();
            genreChain = null;
            WorkManager.getInstance().cancelAllWorkByTag("genre");
        }
    }


    /**
     * No constraint is set, so a video request can run without a network connection.
     */
    public static void enqueueVideo(long videoId) {
        synchronized (pendingVideoIds) {
            if (pendingVideoIds.add(videoId)) {
                Data data = (new androidx.work.Data.Builder())
                        .putLong("videoid", videoId)
                        .build();

                OneTimeWorkRequest myWork = (OneTimeWorkRequest)
                        ((OneTimeWorkRequest.Builder) (new OneTimeWorkRequest.Builder(ArtworkService$VideoWorker.class))
                                .setInputData(data))
                                .addTag("video")
                                .build();

                // videoChain is never reset, so every video request runs after all earlier ones.
                if (videoChain == null) {
                    videoChain = WorkManager.getInstance().beginWith(myWork);
                } else {
                    videoChain = videoChain.then(myWork);
                }
                videoChain.enqueue();
            }
        }
    }
}
