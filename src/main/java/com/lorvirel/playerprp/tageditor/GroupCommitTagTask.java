/*
 * Writes the same tag values to the audio files of several MediaStore tracks on a background
 * thread and reports back through a TaskCallback. For each id, commitTags looks up the file path,
 * reads the file with jaudiotagger, sets each non-null field, optionally swaps its picture and
 * commits. It publishes one progress entry per id: the path on success, null otherwise. When a
 * genre was given, the rows of the committed tracks are then removed from MediaStore. The number
 * of committed files goes to the callback's onResult in onPostExecute.
 */
package com.lorvirel.playerprp.tageditor;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.BaseColumns;
import android.provider.MediaStore.Audio;
import android.util.Log;

import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.TaskCallback;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * This class writes tag values to the audio files of multiple MediaStore tracks.
 */

public final class GroupCommitTagTask extends AsyncTask {
    /**
     * MediaStore _ID values of the tracks to edit; each is looked up on its own.
     */
    private long[] trackIds;
    /**
     * For each text field below, null means leave the file's value unchanged.
     */
    private String album;
    private String artist;
    private String composer;
    private String albumArtist;
    private String genre;
    private String year;
    private String track;
    private String comment;
    /**
     * Artwork is only touched when these two differ by reference; equal references leave every
     * picture as it is.
     */
    private Artwork originalArtwork;
    private Artwork newArtwork;
    private TaskCallback callback;
    private Context context;

    public GroupCommitTagTask(Context context,
            long[] trackIds, String album, String artist, String composer,
            String albumArtist, String genre, String year,
            String track, String comment,
            Artwork originalArtwork, Artwork newArtwork,
            TaskCallback callback) {
        this.context = context;
        this.trackIds = trackIds;
        this.album = album;
        this.artist = artist;
        this.composer = composer;
        this.albumArtist = albumArtist;
        this.genre = genre;
        this.year = year;
        this.track = track;
        this.comment = comment;
        this.originalArtwork = originalArtwork;
        this.newArtwork = newArtwork;
        this.callback = callback;
    }

    /**
     * Returns how many files were committed. Per-id failures are caught inside the loop, so one
     * bad file does not stop the rest.
     */
    private Integer commitTags() {
        String path = null;
        // Ids of committed tracks, used both for the returned count and for the MediaStore delete.
        List deleted = new ArrayList();

        for (int i = 0; i < trackIds.length; i++) {
            try {
                // Queries only the DATA column, which holds the file path, for the row whose _ID
                // equals the current id.
                Cursor c = MusicUtils.query(context,
                        Audio.Media.EXTERNAL_CONTENT_URI,
                        new String[]{ Audio.Media.DATA },
                        BaseColumns._ID + "=" + trackIds[i], null, null);
                if (c != null) {
                    try {
                        // A cursor with no row means the track is not in MediaStore, leaving path
                        // null.
                        if (c.moveToFirst()) {
                            path = c.getString(0);
                        } else {
                            path = null;
                        }
                    } catch (Exception | OutOfMemoryError e) {
                        // A failed read is reported without a path
                        path = null;
                        // The cursor is closed before rethrowing; the outer catch then logs and
                        // publishes null for this id.
                        c.close();
                        throw e;
                    }
                    c.close();
                } else {
                    path = null;
                }

                if (path == null) {
                    // A null entry is still published so that one entry per id reaches onProgress,
                    // letting a receiver measure progress against the total id count.
                    publishProgress(new String[]{ null });
                    continue;
                }

                AudioFile af = AudioFileIO.read(new File(path));
                // A file with no tag gets a default one created and set, so the field writes below
                // have a tag to write into.
                Tag tag = af.getTagOrCreateAndSetDefault();
                // Each field is written in its own try block: a rejected value is logged and
                // skipped, and the remaining fields and the commit still go ahead.
                if (album != null) {
                    try {
                        tag.setField(FieldKey.ALBUM, album);
                    } catch (Exception e) {
						Log.e("GroupCommitTagTask", "Failed to save album tag: ", e);
                    }
                }
                if (artist != null) {
                    try {
                        tag.setField(FieldKey.ARTIST, artist);
                    } catch (Exception e) {
						Log.e("GroupCommitTagTask", "Failed to save artist tag: ", e);
                    }
                }
                if (composer != null) {
                    try {
                        tag.setField(FieldKey.COMPOSER, composer);
                    } catch (Exception e) {
						Log.e("GroupCommitTagTask", "Failed to save composer tag: ", e);
                    }
                }
                if (albumArtist != null) {
                    try {
                        tag.setField(FieldKey.ALBUM_ARTIST, albumArtist);
                    } catch (Exception e) {
						Log.e("GroupCommitTagTask", "Failed to save album artist tag: ", e);
                    }
                }
                if (genre != null) {
                    try {
                        tag.setField(FieldKey.GENRE, genre);
                    } catch (Exception e) {
						Log.e("GroupCommitTagTask", "Failed to save genre tag: ", e);
                    }
                }
                if (year != null) {
                    try {
                        tag.setField(FieldKey.YEAR, year);
                    } catch (Exception e) {
						Log.e("GroupCommitTagTask", "Failed to save year tag: ", e);
                    }
                }
                if (track != null) {
                    try {
                        // An empty (not null) track string takes the deleteField branch instead of being
                        // written as a value.
                        if (!"".equals(track)) {
                            tag.setField(FieldKey.TRACK, track);
                        } else {
                            tag.deleteField(FieldKey.TRACK);
                        }
                    } catch (Exception e) {
						Log.e("GroupCommitTagTask", "Failed to save num tag: ", e);
                    }
                }
                if (comment != null) {
                    try {
                        tag.setField(FieldKey.COMMENT, comment);
                    } catch (Exception e) {
						Log.e("GroupCommitTagTask", "Failed to save comment tag: ", e);
                    }
                }
                // Example: with pictures [linked URL, 300x300 image], the image slot is replaced
                // by newArtwork; with only a linked picture, newArtwork is inserted at index 0
                // ahead of it.
                if (originalArtwork != newArtwork) {
                    try {
                        // The list and its size are read before tag.deleteArtworkField() is
                        // called, and the loop below uses that count.
                        List artwork = BitmapArtwork.of(tag.getArtworkList());
                        int originalArtworkCount = artwork == null ? 0
                                : artwork.size();

                        tag.deleteArtworkField();
                        if (artwork != null && originalArtworkCount > 0) {
                            int a;
                            int b;
                            boolean foundArtwork = false;

                            // Finds the first embedded picture with positive width and height;
                            // linked pictures and ones without a known size are kept in place.
                            for (b = 0; b < originalArtworkCount; b++) {
                                Artwork art = (Artwork) artwork.get(b);
                                if (!art.isLinked() && art.getWidth() > 0
                                        && art.getHeight() > 0) {
                                    foundArtwork = true;
                                    artwork.set(b, newArtwork);
                                    break;
                                }
                            }
                            if (!foundArtwork) {
                                artwork.add(0, newArtwork);
                            }

                            // Re-adds every remaining non-null entry; if newArtwork is null, the
                            // replaced or inserted slot is skipped, so that picture is removed
                            // while the others stay.
                            b = artwork.size();
                            for (a = 0; a < b; a++) {
                                Artwork art = (Artwork) artwork.get(a);
                                if (art != null) {
                                    tag.addField(art);
                                }
                            }
                        } else {
                            // With no pictures before, only the new one is added; a null
                            // newArtwork leaves the file with no artwork after the delete above.
                            if (newArtwork != null) {
                                tag.addField(newArtwork);
                            }
                        }
                    } catch (Exception e) {
						Log.e("TrackCommitTagTask", "Failed to save artwork tag: ", e);
                    }
                }
                // Writes the changed tag to the file; failures here are logged with the path and
                // published as null.
                af.commit();
                // An id is added to deleted only if af.commit() returned without throwing.
                deleted.add(trackIds[i]);
                publishProgress(new String[]{ path });
            } catch (Exception e) {
				Log.e("GroupCommitTagTask", "Failed to save tags: " + path, e);
                publishProgress(new String[]{ null });
            } catch (OutOfMemoryError e) {
				Log.e("GroupCommitTagTask", "Failed to save tags: " + path, e);
                publishProgress(new String[]{ null });
            }
        }
        // Runs only when a genre was given and a track was written. The ids are joined into one IN
        // list; for example, ids 5 and 9 give "_id IN (5,9)".
        if (this.genre != null && deleted.size() > 0) {
            // Remove the MediaStore entries of the edited tracks
            StringBuilder where = new StringBuilder();
            where.append(Audio.Media._ID + " IN (");
            for (int i = 0; i < deleted.size(); i++) {
                where.append(String.valueOf(deleted.get(i)));
                if (i < deleted.size() - 1) {
                    where.append(",");
                }
            }
            where.append(")");
            // Deletes the matching rows from the external audio table in one call.
            ContentResolver resolver = context.getContentResolver();
            resolver.delete(Audio.Media.EXTERNAL_CONTENT_URI,
                    where.toString(), null);
        }
        return deleted.size();
    }

    @Override
    protected final Object doInBackground(Object[] args) {
        // Arguments passed to execute are ignored; all input comes from the constructor.
        return commitTags();
    }

    @Override
    protected final void onPostExecute(Object object) {
        Integer result = (Integer) object;
        callback.onResult(result);
        super.onPostExecute(result);
    }

    @Override
    protected final void onProgressUpdate(Object[] progress) {
        // Each progress array holds one path or one null, as published per id in commitTags.
        callback.onProgress((String[]) progress);
        super.onProgressUpdate(progress);
    }
}
