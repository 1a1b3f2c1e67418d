/*
 * Saves a chosen image as an album's artwork in the background and reports success as a Boolean.
 * The image arrives as a content Uri or as a file path, one per constructor. Up to three attempts
 * run in order: save from an opened stream, save from a file, then save embedded picture bytes.
 * Any success removes the album's cached artwork and the callback gets TRUE; if all fail it gets
 * FALSE.
 */
package com.lorvirel.playerprp.artwork;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import com.lorvirel.playerprp.ResultCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

public final class SaveArtworkTask2 extends AsyncTask {

    private final String artist;
    private final String album;
    private final long albumId;
    private final Uri artworkUri;
    private final String filePath;
    private final Context context;
    private final ResultCallback listener;

    /**
     * Uri form: filePath stays null, and the path is looked up through MediaStore when possible.
     */
    public SaveArtworkTask2(
            Context context, String artist, String album, long albumId, Uri artworkUri,
            ResultCallback callback) {
        this.context = context;
        this.artist = artist;
        this.album = album;
        this.albumId = albumId;
        this.artworkUri = artworkUri;
        this.listener = callback;
        this.filePath = null;
    }

    /**
     * Path form: artworkUri stays null, so the Uri block is skipped and the file attempt runs
     * first.
     */
    public SaveArtworkTask2(
            Context context, String artist, String album, long albumId, String filePath,
            ResultCallback callback) {
        this.context = context;
        this.artist = artist;
        this.album = album; 
        this.albumId = albumId;
        this.filePath = filePath;
        this.listener = callback;
        this.artworkUri = null;
    }

    private Boolean saveArtwork() {
        File fileArtwork = null;
        if (filePath != null) {
            fileArtwork = new File(filePath);
        }

        // Try loading artwork from input image URI
        InputStream is = null;
        if (artworkUri != null) {
            // This local hides the field, so the query result fills only the local and the field
            // keeps its value.
            String filePath = null;

            // Try to get path for image first
            try {
                // Reads the image's DATA column so it can be saved as a file. Failures are logged
                // and leave the path null.
                Cursor cursor = MediaStore.Images.Media.query(
                        context.getContentResolver(),
                        artworkUri,
                        new String[]{MediaStore.Images.Media.DATA});
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        filePath = cursor.getString(0);
                    }
                    cursor.close();
                }
            } catch (Exception ex) {
                Log.e("AlbumArtHelper", "Failed to execute query: ", ex);
            }

            // A stream is opened only when no path was found; with a path, the stream attempt is
            // skipped and the file attempt runs.
            if (filePath != null) {
                fileArtwork = new File(filePath);
            } else {
                try {
                    is = context.getContentResolver().openInputStream(artworkUri);
                } catch (FileNotFoundException ex) {
                    Log.e("AlbumArtHelper", "Could not open stream to: ", ex);
                }
            }
        }

        // Save artwork if loaded correctly
        if (is == null || !AlbumArtHelper.saveAlbumArtStream(
                context, artist, album, albumId, is)) {
            // Try saving from the image file
            if (fileArtwork == null ||
                    !AlbumArtHelper.saveAlbumArtFile(
                            context, artist, null, album, albumId, fileArtwork)) {
                // Try to get the artwork from the file
                if (artist == null)
                    return Boolean.FALSE;
                byte[] pic = MediaArtUtils.extractEmbeddedPicture(artist);
                if (pic == null || 
                        !AlbumArtHelper.saveAlbumArtBytes(context, artist, null, album, albumId, pic)) {
                    return Boolean.FALSE;
                }
            }
        }

        // Reached after any one of the three saves succeeds.
        ArtworkCache.removeAlbumArtwork(Long.valueOf(albumId));

        return Boolean.TRUE;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return saveArtwork();
    }

    @Override
    protected final void onPostExecute(Object result) {
        // saveArtwork returns only TRUE or FALSE, never null.
        Boolean success = (Boolean) result;
        
        listener.onResult(success);
        
        super.onPostExecute(success);
    }

}
