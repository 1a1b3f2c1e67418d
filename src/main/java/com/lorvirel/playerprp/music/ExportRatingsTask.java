/*
 * Exports per-track play statistics for every music or podcast entry in the media store, running
 * off the main thread as an AsyncTask. exportRatings walks the media query, looks up each file
 * path's row in the stats provider, and passes artist, title, album and those stats to a
 * StatsExporter chosen by the format string given to the constructor. After each track it
 * publishes progress to the callback. When the run ends, onPostExecute passes the number of tracks
 * the exporter accepted to the callback's onResult.
 */
package com.lorvirel.playerprp.music;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Audio.AudioColumns;
import android.util.Log;

import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.TaskCallback;

/**
 * Exports the stats of all the songs in the Songbird or iTunes format
 */
public final class ExportRatingsTask extends
    AsyncTask<Object, Integer, Integer> {

    private TaskCallback callback;
    private String format;
    private Context context;

    /**
     * Constructor
     * 
     * @param callback where to notify the task result
     * @param format the export format
     */
    public ExportRatingsTask(Context context, String format,
            TaskCallback callback) {
        this.context = context;
        this.callback = callback;
        this.format = format;
    }

    /**
     * Returns the number of tracks written, 0 when the media query yields no cursor, and null when
     * the exporter can't be opened. A format other than "songbird" or "itunes" throws
     * IllegalArgumentException on the background thread.
     */
    private Integer exportRatings() {
        System.currentTimeMillis();
        Cursor c = MusicUtils
            .query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[] { Audio.Media.DATA, Audio.Media.ARTIST,
                            Audio.Media.TITLE, Audio.Media.ALBUM },
                    AudioColumns.IS_MUSIC + "=1 OR " + AudioColumns.IS_PODCAST + "=1", null, null);
        if (c != null) {
            int total = 0;
            StatsExporter exporter;
            boolean needsLocation = false;
            if ("songbird".equals(format)) {
                exporter = new SongBirdExporter();
                needsLocation = false;
            } else if ("itunes".equals(format)) {
                exporter = new ITunesXmlExporter();
                // needsLocation adds a fifth "location" column to the stats projection. Only the
                // "itunes" format asks for it; otherwise location is passed to the exporter as
                // null.
                needsLocation = true;
            } else {
                throw new IllegalArgumentException("Format unknown");
            }

            try {
                exporter.open();
            } catch (Exception e) {
                Log.e("ExportRatingsTask", "Failed to open file for export: ", e);
                // The media cursor is closed here because the early return skips the close at the
                // end. The null result reaches callback.onResult through onPostExecute.
                c.close();
                return null;
            }

            int i = 0;
            Cursor cur;
            ContentResolver r = context.getContentResolver();
            String path = null;
            String artist = null;
            String name = null;
            String album = null;
            String location = null;
            long lastplayed = 0;
            int rating = 0;
            int playcount = 0;
            int skipCount = 0;
            // The column order matters: the reads below take last_played, rating, play_count and
            // skip_count by index 0 to 3, and location by index 4.
            String[] proj = !needsLocation ? new String[] {
                    "last_played", "rating",
                    "play_count",
                    "skip_count" }
                    : new String[] { "last_played", 
                            "rating", "play_count", 
                            "skip_count", "location" };

            while (c.moveToNext()) {

                path = c.getString(0);
                artist = c.getString(1);
                // The media store's "<unknown>" placeholder becomes null, so the exporter gets no
                // value instead of that text; title and album get the same treatment below.
                if ("<unknown>".equals(artist)) {
                    artist = null;
                }
                name = c.getString(2);
                if ("<unknown>".equals(name)) {
                    name = null;
                }
                album = c.getString(3);
                if ("<unknown>".equals(album)) {
                    album = null;
                }

                // One stats query runs per track, matched on the exact file path. With N tracks
                // this makes N provider queries.
                cur = r.query(MusicStatsUris.EXTERNAL_URI,
                        proj, "data=?", new String[] { path }, null);
                if (cur != null) {
                    if (cur.getCount() > 0) {
                        cur.moveToFirst();

                        lastplayed = cur.getLong(0);
                        rating = cur.getInt(1);
                        playcount = cur.getInt(2);
                        skipCount = cur.getInt(3);
                        location = needsLocation ? cur.getString(4) : null;
                    } else {
                        lastplayed = 0;
                        rating = 0;
                        playcount = 0;
                        skipCount = 0;
                        location = null;
                    }
                    cur.close();
                } else {
                    lastplayed = 0;
                    rating = 0;
                    playcount = 0;
                    skipCount = 0;
                    location = null;
                }

                // total counts only the tracks for which writeTrack returns true, while i counts
                // every track visited.
                if (exporter.writeTrack(artist, name, album, lastplayed,
                        rating, playcount, skipCount, location)) {
                    total++;
                }

                i++;
                // The progress value is the running count of tracks processed; for example, after
                // the third track it publishes 3.
                publishProgress(Integer.valueOf(i));
            }

            exporter.close();

            c.close();
            System.currentTimeMillis();
            return Integer.valueOf(total);
        }
        return Integer.valueOf(0);
    }

    @Override
    protected Integer doInBackground(Object... arg0) {
        return exportRatings();
    }

    @Override
    protected void onPostExecute(final Integer result) {
        // onPostExecute runs on the main thread, so the callback sees the result there. A failed
        // open arrives as null.
        this.callback.onResult(result);
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(final Integer... values) {
        this.callback.onProgress(values);
        super.onProgressUpdate(values);
    }
}
