/*
 * Walks the device's music in MediaStore on a background thread. First, for each album, it calls
 * AlbumArtHelper.resolveAlbumKey with the album's folder, name and id; then, for each artist, it
 * calls ArtworkHelper.getArtworkKey with id and name. A non-null path limits both queries to
 * tracks stored below that folder. Each pass stops after 600 counted lookups or when the task is
 * cancelled, and errors on single rows are skipped.
 */
package com.lorvirel.playerprp.artwork;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import com.lorvirel.playerprp.MusicUtils;

public final class HashPreloadTask extends AsyncTask {
    private final String path;
    private final Context context;

    public HashPreloadTask(Context ctx, String path) {
        this.context = ctx;
        this.path = path;
    }

    private Boolean preloadHashes() {

        try {

            String where = null;
            String[] selectionArgs = null;
            // A null path covers all music. Otherwise LIKE matches files in that folder or below
            // it, against the pattern built by MusicUtils.escapeLike plus "/%", with backslash
            // named as the escape character.
            if (this.path == null) {
                where = "is_music=1";

            } else {
                where = "_data LIKE ? ESCAPE '\\' AND is_music=1";
                selectionArgs = new String[]{MusicUtils.escapeLike(this.path) + "/%"};
            }

            Cursor cursor = MusicUtils.query(context,
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{
                            MediaStore.Audio.Media.ALBUM_ID,
                            MediaStore.Audio.Media.DATA,
                            MediaStore.Audio.Media.ALBUM
                    },
                    where,
                    selectionArgs,
                    MediaStore.Audio.Media.ALBUM_KEY);

            // Sorting by ALBUM_KEY places tracks with the same key next to each other; only a
            // change of album id triggers a lookup, so following tracks with the same id are
            // skipped.
            if (cursor != null && cursor.moveToFirst()) {

                long currentAlbumId = -1, albumId = -1;
                String path = null;
                int count = 0;

                // The first row is handled before any check; the loop then goes on only while rows
                // remain, fewer than 600 albums were counted and the task is not cancelled.
                do {

                    try {
                        albumId = cursor.getLong(0);
                        if (albumId != currentAlbumId) {
                            path = cursor.getString(1);
                            if (path != null) {
                                // The folder keeps its trailing '/', e.g. /music/a/b.mp3 becomes
                                // /music/a/; a path with no '/' is not looked up or counted, but
                                // its album id is still marked as handled.
                                final int index = path.lastIndexOf('/');
                                if (index != -1) {
                                    path = path.substring(0, index + 1);
                                    AlbumArtHelper.resolveAlbumKey(context, path, cursor.getString(2), albumId);
                                    count++;
                                }
                                currentAlbumId = albumId;
                            }
                        }
                    } catch (Exception e) {
                    }

                } while (cursor.moveToNext() && count < 600 && !isCancelled());
            }

            if (cursor != null) {
                cursor.close();
            }


            // The projection starts with distinct, so each artist id and name pair comes back
            // once; no sort order is given.
            cursor = MusicUtils.query(context,
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{"distinct " + MediaStore.Audio.Media.ARTIST_ID,
                            MediaStore.Audio.Media.ARTIST
                    },
                    where,
                    selectionArgs,
                    null);

            if (cursor != null && cursor.moveToFirst()) {

                int count = 0;
                do {

                    try {
                        final Long artistId = cursor.getLong(0);

                        // Only calls that return without throwing count toward the 600 limit.
                        try {
                            ArtworkHelper.getArtworkKey(artistId, cursor.getString(1));
                            count++;
                        } catch (Exception e) {
                        }

                    } catch (Exception e) {
                    }

                } while (cursor.moveToNext() && count < 600 && !isCancelled());
            }

            if (cursor != null) {
                cursor.close();
            }

        } catch (Exception e) {
            Log.e("ArtworkHelper", "Failed to preload hash: ", e);
        }

        // TRUE is returned even after errors or cancellation; failures show only in the log.
        return Boolean.TRUE;
    }

    protected final Object doInBackground(Object[] params) {

        return this.preloadHashes();
    }


}
