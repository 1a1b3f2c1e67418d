/*
 * Reads and writes star ratings from 0 to 5 through one of three backends chosen by the
 * ratings-system setting: a bound external service, the music-stats content provider, or that
 * provider plus tags in the audio file. refreshSource runs first in getRating and setRating and
 * rebuilds the backend whenever the setting differs from sourceName. The last track and its rating
 * are cached, and updates made before the service connects are queued for onServiceConnected.
 */
package com.lorvirel.playerprp.music;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.IBinder;
import android.util.Log;

import com.c.a.AlbumArtFetcher;
import com.c.a.AlbumArtFetcherStub;
import com.lorvirel.playerprp.settings.PlayerProSettings;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * This class provides an interface to retrieve ratings for
 * a given track.
 */
public final class RatingsManager implements ServiceConnection {
    private PlayerProSettings settings;
    private Context context;
    private TrackInfo2 lastRequest; // Last requested track, its rating is cached in lastRating
    private int lastRating;
    /**
     * True after bindService succeeded and until unbind runs; setRating queues updates only in
     * that state.
     */
    private boolean bound;
    private ContentResolver resolver;
    private com.c.a.AlbumArtFetcher ratingsService;
    /**
     * Holds updates waiting for the service connection, capped at 100 by setRating and drained in
     * order on connect.
     */
    private List pendingRatings = new LinkedList<RatingUpdate>();
    /**
     * Setting value the current backend was built for; null forces the next refreshSource to
     * rebuild.
     */
    private String sourceName;
    /**
     * When true, getRating reads from the file's tags and setRating writes both the stats table
     * and the file.
     */
    private boolean useFileRatings;

    public RatingsManager(Context context, PlayerProSettings settings) {
        this.context = context;
        this.settings = settings;
    }

    /**
     * Checks five package names in a fixed priority order, all exposing the same service class,
     * and returns the first one installed, or null when none is.
     */
    public static ComponentName findRatingsService(Context context) {
        ComponentName found;
        if (isPackageInstalled(context, "iTunes.Sync.Android")) {
            found = new ComponentName("iTunes.Sync.Android",
                    "com.jrtstudio.mediaWidget.RatingsHandlerRetrieverService");
        } else if (isPackageInstalled(context, "com.jrtstudio.iSyncrLite")) {
            found = new ComponentName("com.jrtstudio.iSyncrLite",
                    "com.jrtstudio.mediaWidget.RatingsHandlerRetrieverService");
        } else if (isPackageInstalled(context, "com.jrtstudio.iSyncr")) {
            found = new ComponentName("com.jrtstudio.iSyncr",
                    "com.jrtstudio.mediaWidget.RatingsHandlerRetrieverService");
        } else if (isPackageInstalled(context, "com.jrtstudio.iSyncr4MacLite")) {
            found = new ComponentName("com.jrtstudio.iSyncr4MacLite",
                    "com.jrtstudio.mediaWidget.RatingsHandlerRetrieverService");
        } else if (isPackageInstalled(context, "com.jrtstudio.iSyncr4Mac")) {
            found = new ComponentName("com.jrtstudio.iSyncr4Mac",
                    "com.jrtstudio.mediaWidget.RatingsHandlerRetrieverService");
        } else {
            found = null;
        }
        return found;
    }

    private static boolean isPackageInstalled(Context context, String packageName) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName,
                    PackageManager.GET_ACTIVITIES);
            // A package counts only if it is found and declares at least one activity; a missing
            // package or a null activity array ends in the catch and gives false.
            if (packageInfo.activities.length > 0) {
                return true;
            }
        } catch (Exception e) {
            // Ignore
        }
        return false;
    }

    public synchronized int getRating(TrackInfo2 info) {
        refreshSource();
        int res;
        Exception thrown;

        // The cache check comes after refreshSource, which clears lastRequest on a source change,
        // so a rating from the previous backend is not returned after a switch.
        if (info.equals(lastRequest)) {
            return lastRating;
        }
        // A null resolver here means the external service was selected but is not connected, so
        // the answer is -1.
        if (ratingsService == null) {
            if (resolver == null) {
                return -1;
            }
            if (info.data == null) {
                Log.e("RatingsService", "Data in getRating() is null");
                return -1;
            }
            if (!useFileRatings) {
                Cursor c = resolver.query(
                        MusicStatsUris.EXTERNAL_URI,
                        new String[] {
                                "rating"
                        }, "data=?", new String[] {
                            info.data
                        }, null);
                int db_rating = 0;
                // With no row, db_rating stays 0, so an unrated track reads as 0 stars and that
                // result is cached too.
                if (c != null && c.getCount() > 0) {
                    c.moveToFirst();
                    db_rating = c.getInt(0);
                }
                if (c != null) {
                    c.close();
                }
                // The table stores 0 to 255, which is rounded to stars: 153 gives 765/255 = 3.0
                // and 128 gives 2.51, both 3.
                res = Math.round((float)db_rating * 5 / 255);
                lastRequest = info;
                lastRating = res;
                return res;
            } else {
                try {
                File f = new File(info.data);
                res = MusicStatsHelper.readRatingStars(f, sourceName);
                lastRequest = info;
                lastRating = res;
                return res;
                } catch (Exception e) {
                    thrown = e;
                }
                Log.e("RatingsService", "Failed to read file: " + info.data, thrown);
                return -1;
            }
        } else {
            try {
                res = ratingsService.getRating(info.title, info.artist, info.album);
                lastRequest = info;
                lastRating = res;
                return res;
            } catch (Exception e) {
                thrown = e;
            }
            Log.e("RatingsService", "Failed to retrieve rating for: title=" + info.title + ", artist="
                    + info.artist + ", album=" + info.album, thrown);
            return -1;
        }
    }

    public void unbind() {
        if (bound) {
            context.unbindService(this);
            bound = false;
            ratingsService = null;
        }
    }

    public synchronized void setRating(RatingUpdate info) {
        refreshSource();
        if (ratingsService != null) {
            try {
                ratingsService.setRating(info.title, info.artist, info.album, info.rating);
            } catch (Exception e) {
                Log.e("RatingsService", "Failed to set rating for: title=" + info.title + ", artist="
                        + info.artist + ", album=" + info.album, e);
            }
        } 
        else if (resolver != null) {
            if (info.data == null) {
                Log.e("RatingsService", "Data in setRating() is null");
            } else {
                ContentValues values = new ContentValues();
                // Stars are scaled to 0 to 255 with integer math, so 3 stars give 153 and 4 give
                // 204, which getRating maps back to 3 and 4.
                values.put("rating", (Integer)(info.rating * 255 / 5));
                values.put("last_update", (Long)System.currentTimeMillis());

                int updated = resolver.update(
                        MusicStatsUris.EXTERNAL_URI,
                        values,
                        "data=?",
                        new String[] {info.data});

                // No row matched the path, so a new one is inserted with zero play and skip counts
                // plus the rating and timestamp already in values.
                if (updated == 0) {
                    values.put("data", info.data);
                    values.put("play_count", 0);
                    values.put("skip_count", 0);
                    values.put("last_played", 0);
                    resolver.insert(MusicStatsUris.EXTERNAL_URI, values);
                }
                // With file ratings the stats row is still written first, then the rating also
                // goes into the file's tags under the current source name.
                if (useFileRatings) {
                    com.lorvirel.playerprp.tageditor.jaudiotagger.c.StorageAccess.init(context);
                    File f = new File(info.data);
                    MusicStatsHelper.writeRating(f, info.rating, sourceName);
                }
            }
        } else if (bound) {
            // Not connected to the service yet: queue the request
            if (pendingRatings.size() < 100) {
                // The queue limit is 100; further updates are logged and dropped.
                pendingRatings.add(info);
            } else {
                Log.e("RatingsService", "Too many rating requests queued");
            }
        }
        // The cache is refreshed whichever branch ran, so an immediate getRating for the same
        // track returns the new rating without a lookup.
        lastRequest = new TrackInfo2(info.title, info.artist, info.album, info.data);
        lastRating = info.rating;
    }

    public void refreshSource() {
        String source = settings.getRatingsSystem();
        // While the setting equals sourceName nothing is rebuilt, so each call costs one settings
        // read and a string compare.
        if (!source.equals(sourceName)) {
            lastRequest = null;
            boolean useFile = true;
            ComponentName service = null;
            if ("isyncr".equals(source)) {
                service = findRatingsService(context);
                if (service == null) {
                    // No iSyncr package installed: fall back to the built-in ratings
                    settings.setRatingsSystem("mpp");
                    settings.flush();
                    source = "mpp";
                }
            }
            if (service != null) {
                Intent service_intent = new Intent();
                service_intent.setComponent(service);
                try {
                    // Only bound comes from this call; the handle arrives later in
                    // onServiceConnected, so until then setRating queues and getRating returns -1.
                    bound = context.bindService(service_intent, this, Context.BIND_AUTO_CREATE);
                } catch (Exception e) {
                    Log.e("RatingsService", "Failed to bind to iSyncr service: ", e);
                    bound = false;
                }
                resolver = null;
                useFile = false;
            } else {
                unbind();
                resolver = context.getContentResolver();
                // "mpp" keeps ratings in the stats table only, while any other non-service value
                // also reads and writes file tags.
                if ("mpp".equals(source)) {
                    useFile = false;
                }
            }
            useFileRatings = useFile;
            // Recording the source ends the rebuild; another happens only when the setting changes
            // or onServiceDisconnected clears sourceName.
            sourceName = source;
        }
    }

    @Override
    public void onNullBinding(ComponentName name) {
        Log.e("RatingsService", "onNullBinding: " + name);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // From here on setRating and getRating talk to the service directly instead of queueing or
        // returning -1.
        ratingsService = AlbumArtFetcherStub.asInterface(binder);
        if (pendingRatings.size() > 0) {
            RatingUpdate info;
            // Replays queued updates in arrival order; the loop's update clause removes each one
            // after sending and send failures are ignored, so the queue ends empty.
            for (Iterator<RatingUpdate> it = pendingRatings.listIterator(); it.hasNext(); it.remove()) {
                info = it.next();
                try {
                    ratingsService.setRating(info.title, info.artist, info.album, info.rating);
                } catch (Exception e) {
                    // Ignore
                }
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        unbind();
        // Clearing sourceName makes the next getRating or setRating rebuild the backend, rebinding
        // if the setting still selects the service.
        sourceName = null;
    }
}
