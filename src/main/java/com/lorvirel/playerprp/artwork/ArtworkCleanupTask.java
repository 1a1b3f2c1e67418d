/*
 * Deletes cached artwork images of one kind from the PlayerPro folders on external storage on a
 * background thread and hands the number of distinct ids removed to a TaskCallback. The type picks
 * folder and prefix: 0 is playerpro.artist. in Artists, 3 is playerpro.composer. in Artists, 1 is
 * playerpro.album. in Albums and 2 is playerpro.genre. in Genres. Matching files are found with
 * PrefixFilenameFilter and deleted one by one. The id part of each deleted name goes into a set,
 * so several files for one id count once. onPostExecute passes the Integer, or null, to the
 * callback on the main thread.
 */
package com.lorvirel.playerprp.artwork;

import android.os.AsyncTask;
import android.os.Environment;

import com.lorvirel.playerprp.TaskCallback;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public final class ArtworkCleanupTask extends AsyncTask {
    /**
     * Selects the folder and prefix; a value outside 0 to 3 makes doInBackground return null.
     */
    private final int type;
    private final TaskCallback listener;

    public ArtworkCleanupTask(TaskCallback l, int type) {
        listener = l;
        this.type = type;
    }

    /**
     * Returns the text between the prefix and the first '.' after it, e.g.
     * "playerpro.album.42.jpg" with prefix "playerpro.album." (16 characters) gives "42". The name
     * must contain a '.' after the prefix, since indexOf returning -1 would make substring throw.
     */
    private static String extractId(String name, String str) {
        int len = str.length();
        return name.substring(len, name.indexOf('.', len));
    }

    protected final Object doInBackground(Object[] args) {
        // Unmounted external storage gives null, while a missing PlayerPro folder below gives 0;
        // the callback receives either value unchanged.
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            return null;
        }
        final File dir = new File(Environment.getExternalStorageDirectory(), "/PlayerPro/");
        if (!dir.exists()) {
            return 0;
        }
        if (type == 0) {
            File artistDir = new File(Environment.getExternalStorageDirectory(), "/PlayerPro/Artists");
            // listFiles returns null when the folder is missing or cannot be read, and the check
            // below turns that into a result of 0.
            File[] files = artistDir.listFiles(new PrefixFilenameFilter("playerpro.artist."));
            if (files != null && files.length > 0) {
                Set<String> s = new HashSet<String>();
                for (int i = 0; i < files.length; i++) {
                    // Only ids of files that were actually deleted are counted; a failed delete
                    // leaves its id out.
                    if (files[i].delete()) {
                        s.add(extractId(files[i].getName(), "playerpro.artist."));
                    }
                }
                return s.size();
            }
            return 0;

        } else if (3 == type) {
            // Composer files are looked up in the Artists folder, next to artist files, and are
            // told apart only by their prefix.
            File composerDir = new File(Environment.getExternalStorageDirectory(), "/PlayerPro/Artists");
            File[] files = composerDir.listFiles(new PrefixFilenameFilter("playerpro.composer."));
            if (files != null && files.length > 0) {
                Set<String> s = new HashSet<String>();
                for (int i = 0; i < files.length; i++) {
                    if (files[i].delete()) {
                        s.add(extractId(files[i].getName(), "playerpro.composer."));
                    }
                }
                return s.size();
            }
            return 0;

        } else if (1 == type) {
            File albumDir = new File(Environment.getExternalStorageDirectory(), "/PlayerPro/Albums");
            File[] files = albumDir.listFiles(new PrefixFilenameFilter("playerpro.album."));
            if (files != null && files.length > 0) {
                Set<String> s = new HashSet<String>();
                for (int i = 0; i < files.length; i++) {
                    if (files[i].delete()) {
                        s.add(extractId(files[i].getName(), "playerpro.album."));
                    }
                }
                return s.size();
            }
            return 0;
        } else if (2 == type) {
            File genreDir = new File(Environment.getExternalStorageDirectory(), "/PlayerPro/Genres");
            File[] files = genreDir.listFiles(new PrefixFilenameFilter("playerpro.genre."));
            if (files != null && files.length > 0) {
                Set<String> s = new HashSet<String>();
                for (int i = 0; i < files.length; i++) {
                    if (files[i].delete()) {
                        s.add(extractId(files[i].getName(), "playerpro.genre."));
                    }
                }
                return s.size();
            }
            return 0;
        }
        // Reached only for a type outside 0 to 3.
        return null;
    }

    protected final void onPostExecute(Object result) {
        // The cast holds because doInBackground returns only an Integer or null.
        Integer res = (Integer) result;
        listener.onResult(res);
        super.onPostExecute(res);
    }

    protected final void onProgressUpdate(Object[] progress) {
        String[] v = (String[]) progress;
        listener.onProgress(v);
        super.onProgressUpdate(v);
    }
}
