/*
 * Background task that copies ratings from audio file tags into the stats table. For each
 * media-store row flagged as music or podcast, it looks up the stats row by path. If the row is
 * missing, or its last_update is older than the file's modification time, it reads the tag rating
 * through MusicStatsHelper under the configured ratings system and queues an insert or an update.
 * A second pass queues deletes for stats rows whose file no longer exists, and everything is
 * applied in one batch. Progress is published once per track, and the callback gets the batch
 * result count, 0 when the media query fails, or null when the commit throws.
 */
package com.lorvirel.playerprp.music;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.TaskCallback;
import com.lorvirel.playerprp.settings.PlayerProSettings;

import org.jaudiotagger.tag.TagOptionSingleton;

import java.io.File;
import java.util.ArrayList;

public final class ImportRatingsFromMediaStoreTask extends
        AsyncTask<Void, Integer, Integer> {

    static {
        // Static setup of the tag library
        TagOptionSingleton.getInstance().setAndroid(true);
    }

    /**
     * Only last_update is needed to decide whether a file's tags changed since the last sync.
     */
    private static final String[] lastUpdateProjection = { "last_update" };

    private Context context;
    private TaskCallback callback;

    public ImportRatingsFromMediaStoreTask(Context context, TaskCallback callback) {
        super();
        this.context = context;
        this.callback = callback;
    }

    private Integer syncRatings() {
        long start = System.currentTimeMillis();

        Cursor tracks = MusicUtils.query(this.context,
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {
                        MediaStore.Audio.Media.DATA
                }, "is_music=1"
                + " OR is_podcast=1",
                null, null);
        if (tracks == null) {
            return 0;
        }

        ContentResolver resolver = this.context.getContentResolver();
        String ratingsSystem;
        String path;
        File file;
        long lastModified;
        Cursor lastUpdate;
        boolean hasResult;
        boolean updateNeeded;
        boolean insertNeeded;
        int ratingStars;
        int rating;
        int trackCount = 0;
        ArrayList<ContentProviderOperation> batchOperations = new ArrayList<ContentProviderOperation>();
        // One-element argument array reused for the per-track stats lookup.
        String[] args = new String[1];

        // Read once so every track is rated under the same system.
        ratingsSystem = PlayerProSettings.forContext(this.context)
                .getRatingsSystem();
        while (tracks.moveToNext()) {
            path = tracks.getString(0);
            file = new File(path);
            // File.lastModified is 0 for a missing file, so an existing stats row for it is never
            // seen as stale.
            lastModified = file.lastModified();
            args[0] = path;
            lastUpdate = resolver.query(MusicStatsUris.EXTERNAL_URI,
                    lastUpdateProjection, "data=?", args, null);
            // If the lookup returns null the track is skipped, but it is still counted for
            // progress below.
            if (lastUpdate != null) {
                updateNeeded = false;
                insertNeeded = false;
                // An update is queued only when the stored last_update is strictly earlier than
                // the file's modification time.
                hasResult = (lastUpdate.getCount() > 0);
                if (hasResult) {
                    lastUpdate.moveToFirst();
                    if (lastUpdate.getLong(0) < lastModified) {
                        updateNeeded = true;
                    }
                } else {
                    insertNeeded = true;
                }
                lastUpdate.close();

                if (updateNeeded || insertNeeded) {
                    ratingStars = MusicStatsHelper.readRatingStars(file, ratingsSystem);
                    if (ratingStars != -1) {
                        // Maps 0–5 stars to 0–255 with integer division: 3 gives 765 / 5 = 153 and
                        // 4 gives 204; -1, meaning no rating, becomes 0.
                        rating = (255 * ratingStars) / 5;
                    } else {
                        rating = 0;
                    }

                    if (insertNeeded) {
                        // last_update stores the file's modification time, not the current time,
                        // so an unchanged file matches on the next run and is skipped.
                        batchOperations
                                .add(ContentProviderOperation
                                        .newInsert(MusicStatsUris.EXTERNAL_URI)
                                        .withValue("data", path)
                                        .withValue("rating", rating)
                                        .withValue("last_update", lastModified)
                                        .withValue("play_count", 0)
                                        .withValue("skip_count", 0)
                                        .withValue("last_played", 0)
                                        .build());
                    } else {
                        // Only rating and last_update change; play and skip counts already in the
                        // row are kept.
                        batchOperations
                                .add(ContentProviderOperation
                                        .newUpdate(
                                                MusicStatsUris.EXTERNAL_URI)
                                        .withValue("rating", rating)
                                        .withValue("last_update",
                                                lastModified)
                                        .withSelection("data=?",
                                                new String[] { path })
                                        .build());
                    }
                }
            }// end if(lastUpdate != null)

            {
                // Counted for every media row, whether or not it needed a change.
                trackCount++;
                publishProgress(trackCount);
            }
        } // end while
        tracks.close();

        // Scan for any tracks that we need to remove
        lastUpdate = resolver.query(MusicStatsUris.EXTERNAL_URI,
                new String[] { "data" }, null, null, null);
        // Covers only rows already in the table; rows queued for insert above are not yet applied
        // and are not checked here.
        if (lastUpdate != null) {
            while (lastUpdate.moveToNext()) {
                path = lastUpdate.getString(0);
                if (!new File(path).exists()) {
                    batchOperations.add(ContentProviderOperation
                            .newDelete(MusicStatsUris.EXTERNAL_URI)
                            .withSelection("data=?", new String[] { path })
                            .build());
                }
            }// end while
            lastUpdate.close();
        }

        try {
            int res = 0;
            // An empty batch skips the provider call and reports 0.
            if (batchOperations.size() > 0) {
                ContentProviderResult[] results = resolver.applyBatch(
                        "com.lorvirel.playerprp", batchOperations);
                if (results != null) {
                    // Counts every applied operation, including inserts, updates and deletes.
                    res = results.length;
                }
            }
            long end = System.currentTimeMillis();
            return Integer.valueOf(res);
        } catch (Exception e) {
            Log.e("ImportRatingsFromMFTask", "Failed to commit changes: ", e);
        }
        return null;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected Integer doInBackground(Void... details) {
        return syncRatings();
    }

    @Override
    protected void onPostExecute(Integer result) {
        this.callback.onResult(result);
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        this.callback.onProgress(values);
        super.onProgressUpdate(values);
    }

}
