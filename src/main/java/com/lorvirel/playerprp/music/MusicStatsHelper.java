/*
 * Static helpers that link audio file tags, the media store and the app's stats provider at
 * MusicStatsUris.EXTERNAL_URI, whose rows are keyed by file path in the "data" column. Rating
 * reads and writes go through the tag library and convert between 0 to 5 stars and each tag type's
 * own scale. readRatingStars decodes what writeRating encodes for the same ratingFormat.
 * addNewSongsToStats, incrementPlayCount and incrementSkipCounts create or update stats rows;
 * being static synchronized, they don't run at the same time as one another. getTrackDetails and
 * getVideoDetails build display strings from media store columns, the file's header and tags, and
 * the stats row.
 */
package com.lorvirel.playerprp.music;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Video.VideoColumns;
import android.util.Log;

import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.settings.PlayerProSettings;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.AudioHeader;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagField;
import org.jaudiotagger.tag.TagOptionSingleton;
import org.jaudiotagger.tag.asf.AsfFieldKey;
import org.jaudiotagger.tag.asf.AsfTag;
import org.jaudiotagger.tag.flac.FlacTag;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.mp4.Mp4Tag;
import org.jaudiotagger.tag.vorbiscomment.VorbisCommentTag;
import org.jaudiotagger.tag.id3.AbstractID3v2Frame;
import org.jaudiotagger.tag.id3.framebody.FrameBodyPOPM;

import java.io.File;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Provides static methods to read and write the music ratings to files
 */
public final class MusicStatsHelper {
    static {
        // Touches the tag library's option singleton when the class loads, so it is created before
        // any method here reads or writes tags.
        TagOptionSingleton.getInstance();
    }

    /** Simple DateFormat object */
    static final SimpleDateFormat fileStampFormat = new SimpleDateFormat("EEE_MMM_dd_HHmmss");

    /**
     * Reads the rating of an audio file as a number of stars (0-5)
     * 
     * @param file The file to read from
     * @param ratingFormat The format type of the rating
     * @return The rating of the file, or -1 if the file can't be read
     */
    public static int readRatingStars(final File file, final String ratingFormat) {
        // Returns -1 only when the file can't be read, and 0 when it has no tag. The ASF and the
        // Vorbis/FLAC/MP4 branches return on their own, so only the ID3v2 branch reaches the
        // threshold mapping at the end.
        AudioFile f;
        try {
            f = AudioFileIO.read(file);
        } catch (Exception e) {
            Log.e("MusicStatsHelper", "Failed to read file: ", e);
            return -1;
        }
        if (f == null) {
            return -1;
        }

        final Tag tag = f.getTag();
        if (tag == null) {
            return 0;
        }

        int rating = 0;
        int num_stars = 0;

        // This tag type holds a 0-100 value. writeRating stores 0, 1, 25, 50, 75 or 99, which
        // these thresholds read back as 0 to 5 stars. WM/SharedUserRating is tried only when RATING is
        // missing or isn't a whole number.
        if (tag instanceof AsfTag) {
            try {
                rating = Integer.parseInt(tag
                        .getFirst(FieldKey.RATING));
            } catch (Exception e) {
                try {
                    rating = Integer.parseInt(tag
                            .getFirst(AsfFieldKey.USER_RATING.getFieldName()));
                } catch (Exception e2) {
                    // Do nothing
                }
            }
            if (rating == 0) {
                return 0;
            } else if (rating < 25) {
                return 1;
            } else if (rating < 50) {
                return 2;
            } else if (rating < 75) {
                return 3;
            } else if (rating < 99) {
                return 4;
            } else {
                return 5;
            }
        } else if (tag instanceof VorbisCommentTag
                || tag instanceof FlacTag
                || tag instanceof Mp4Tag) {
            try {
                rating = Integer.parseInt(tag
                        .getFirst(FieldKey.RATING));
            } catch (Exception e) {
                // Do nothing
            }
            // Values above 100 are treated as a 0 to 255 scale and the rest as 0 to 100. For
            // example, 60 gives round(3.0) = 3 and 204 gives round(4.0) = 4. The result is then
            // clamped to 0 to 5. writeRating stores 20 per star for these tags, so 3 stars is 60.
            if (rating > 100) {
                rating = Math.round(5.0f * rating / 255.0f);
            } else {
                rating = Math.round(5.0f * rating / 100.0f);
            }
            if (rating < 0) {
                rating = 0;
            }
            if (rating > 5) {
                rating = 5;
            }
            return rating;
        } else {
            // ID3v2 tag
            rating = -1;
            try {
                final List list = tag
                        .getFields(FieldKey.RATING);
                // ratingFormat picks the prefix that a POPM frame's email field must start with;
                // any other format, including null, keeps the default prefix. The first matching
                // frame supplies its 0 to 255 rating and ends the loop. Without a match, rating
                // stays -1.
                String emailText = "PlayerPro";

                if ("mm".equals(ratingFormat)) {
                    emailText = "no@email";
                } else if ("wmp".equals(ratingFormat)) {
                    emailText = "Windows Media Player";
                } else if ("wnp".equals(ratingFormat)) {
                    emailText = "rating@winamp.com";
                }

                for (int i = 0; i < list.size(); i++) {
                    final TagField field = (TagField) list
                            .get(i);
                    // Each RATING field found here is cast to a POPM frame body. If the cast or a
                    // read throws, the catch below logs it and rating is still -1, so the generic
                    // fallback runs.
                    if (field instanceof AbstractID3v2Frame) {
                        final AbstractID3v2Frame body = (AbstractID3v2Frame) field;
                        FrameBodyPOPM popmBody = (FrameBodyPOPM) body.getBody();
                        String email = popmBody.getEmailToUser();
                        if (email != null && email.startsWith(emailText)) {
                            rating = (int) popmBody.getRating();
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("MusicStatsHelper", "Failed to retrieve rating from file: ",
                        e);
            }

            // When no matching POPM frame was found, the first RATING value is parsed as a plain
            // number. If it doesn't parse, rating stays 0.
            if (rating < 0) {
                rating = 0;
                // Retrieve other tag
                try {
                    rating = Integer.parseInt(tag
                            .getFirst(FieldKey.RATING));
                } catch (Exception e) {
                    // Do nothing
                }
            }

        }
        // Maps a 0 to 255 value to stars: 0 gives 0; 1 and 9-28 give 1; 29 and 54-113 give 2;
        // 114-167 give 3; 168-218 give 4; 219 and above give 5. 2-8 give 0 and 30-53 give 1.
        // Values that writeRating stores read back as their stars, e.g. 23 or 51 as 1, 64 or 102
        // as 2, 128 or 153 as 3, 196 or 204 as 4, 252 or 255 as 5.
        if (rating != 0 && (rating <= 1 || rating >= 9)) {
            if (rating != 1 && (rating <= 8 || rating >= 29)
                    && (rating <= 29 || rating >= 54)) {
                if (rating != 29 && (rating <= 53 || rating >= 114)) {
                    if (rating > 113 && rating < 168) {
                        num_stars = 3;
                    } else if (rating > 167 && rating < 219) {
                        num_stars = 4;
                    } else {
                        num_stars = 5;
                    }
                } else {
                    num_stars = 2;
                }
            } else {
                num_stars = 1;
            }
        } else {
            num_stars = 0;
        }

        return num_stars;
    }

    /**
     * Returns the track information of an audio file.
     * 
     * @return the track details
     */
    public static SongInfo getTrackDetails(Context context, long id) {
        // A SongInfo is returned even when the row, path or file can't be read. Fields that are
        // never reached keep their default values.
        SongInfo songinfo = new SongInfo();

        Cursor c = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {
                        MediaStore.Files.FileColumns.DATA,
                        MediaStore.Audio.Media.DATE_ADDED }, "_id=" + id, null,
                null);

        if (c != null && c.moveToFirst()) {
            // Setting the N/A String to be used for any null values
            String emptyStr = context.getString(R.string.get_details_na);

            String path = c.getString(0);
            // Tags and stats can't be looked up without a path, so the otherwise empty SongInfo is
            // returned after closing the cursor.
            if (path == null) {
                // Path is needed anyway;

                c.close();
                return songinfo;
            }
            songinfo.path = path;
            // Getting date format
            DateFormat dateFormat = android.text.format.DateFormat
                    .getDateFormat(context);
            // DATE_ADDED is in seconds, so it is multiplied by 1000 to give the milliseconds that
            // DateFormat expects.
            long days = c.getLong(1);
            songinfo.dateAdded = dateFormat.format(Long.valueOf(days * 1000L));
            // Let's close the cursor
            c.close();
            // Let's get as much information as possible
            try {
                // A failure to read the file is caught at the end of this block and logged. The
                // tag fields stay unset, but the stats lookup below still runs.
                File f = new File(path);
                AudioFile af = AudioFileIO.read(f);
                /*---------------------------TagAudioHeader--------------------------------*/
                try {
                    AudioHeader ah = af.getAudioHeader();

                    String r_codec = ah.getEncodingType();
                    String r_type = String.valueOf(ah.getTrackLength());

                    // Builds codec, track length in seconds, sample rate, channels, bit rate, and
                    // file size in whole kilobytes; the size is truncated by integer division, so
                    // 2047 bytes shows as 1 Kb.
                    songinfo.details = r_codec + ", " + r_type + " Secs, "
                            + ah.getSampleRate() + " Hz, " + ah.getChannels() + ", "
                            + ah.getBitRate() + " Kbps, " + (f.length() / 1024) + " Kb";
                } catch (Exception e) {
                    songinfo.details = emptyStr;
                }
                /*---------------------------Tag-------------------------------------------*/
                /* Getting AudioFile tags */
                final Tag tags = af.getTag();
                // Title
                try {
                    songinfo.title = tags
                            .getFirst(FieldKey.TITLE);
                } catch (Exception e) {
                    songinfo.title = emptyStr;
                }
                // Album
                try {
                    songinfo.album = tags
                            .getFirst(FieldKey.ALBUM);
                } catch (Exception e) {
                    songinfo.album = emptyStr;
                }
                // Artist
                try {
                    songinfo.artist = tags
                            .getFirst(FieldKey.ARTIST);
                } catch (Exception e) {
                    songinfo.artist = emptyStr;
                }
                // AlbumArtist
                try {
                    songinfo.albumArtist = tags
                            .getFirst(FieldKey.ALBUM_ARTIST);
                } catch (Exception e) {
                    songinfo.albumArtist = emptyStr;
                }
                // Composer
                try {
                    songinfo.composer = tags
                            .getFirst(FieldKey.COMPOSER);
                } catch (Exception e) {
                    songinfo.composer = emptyStr;
                }
                // Genre
                try {
                    songinfo.genre = tags
                            .getFirst(FieldKey.GENRE);
                } catch (Exception e) {
                    songinfo.genre = emptyStr;
                }
                // Track / Track Total
                try {
                    // Number and total are joined as "3/12". A total with no number gives "?/12".
                    // Without a total, the number is kept as read, which may be empty.
                    String trackNinT = tags
                            .getFirst(FieldKey.TRACK);
                    String trackTotal = tags
                            .getFirst(FieldKey.TRACK_TOTAL);
                    if (trackTotal != null && !"".equals(trackTotal)) {
                        if (trackNinT != null && !"".equals(trackNinT)) {
                            trackNinT += "/" + trackTotal;
                        } else {
                            trackNinT = "?/" + trackTotal;
                        }
                    }
                    songinfo.track = trackNinT;
                } catch (Exception e) {
                    songinfo.track = emptyStr;
                }
                // Disc / Disc Total
                try {
                    String discNinT = tags
                            .getFirst(FieldKey.DISC_NO);
                    String discTotal = tags
                            .getFirst(FieldKey.DISC_TOTAL);
                    if (discTotal != null && !"".equals(discTotal)) {
                        if (discNinT != null && !"".equals(discNinT)) {
                            discNinT += "/" + discTotal;
                        } else {
                            discNinT = "?/" + discTotal;
                        }
                    }
                    songinfo.disc = discNinT;
                } catch (Exception e) {
                    songinfo.disc = emptyStr;
                }
                // Year
                try {
                    // A year that parses as a whole number is kept as is. Otherwise a leading
                    // yyyy-MM-dd date is parsed and reformatted in the device's date format; this
                    // ParsePosition overload returns null instead of throwing. Text that doesn't
                    // parse is kept unchanged.
                    final String year = tags
                            .getFirst(FieldKey.YEAR);
                    try {
                        Integer.valueOf(year);
                        songinfo.year = year;
                    } catch (NumberFormatException nfe) {
                        final Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.US)
                                .parse(year, new ParsePosition(0));
                        if (date != null) {
                            final Long d = Long.valueOf(date
                                    .getTime());
                            songinfo.year = dateFormat.format(d);
                        } else {
                            songinfo.year = year;
                        }
                    }
                } catch (Exception e) {
                    songinfo.year = emptyStr;
                }

                try {
                    final List covers = tags.getArtworkList();
                    if (covers != null && covers.size() > 0) {
                        Artwork tempCover = null;
                        // Stops at the first cover that is linked or has a positive width and
                        // height. If none qualifies, tempCover ends as the last entry in the list.
                        for (int x = 0; x < covers.size(); x++) {
                            tempCover = (Artwork) covers.get(x);
                            if (tempCover != null) {
                                if (tempCover.isLinked()
                                        || (tempCover.getWidth() > 0 && tempCover
                                                .getHeight() > 0)) {
                                    break;
                                }
                            }
                        }
                        // An embedded cover is shown as "description, WxH, N Kb", e.g. "Front,
                        // 600x600, 85 Kb", with the description left out when it is empty. A
                        // linked cover shows its image URL instead.
                        if (tempCover != null) {
                            if (!tempCover.isLinked()) {
                                String cov_desc = tempCover.getDescription();
                                if (cov_desc != null && !"".equals(cov_desc)) {
                                    cov_desc += ", "
                                            + tempCover.getWidth() + "x"
                                            + tempCover.getHeight() + ", "
                                            + (tempCover.getBinaryData().length / 1024) + " Kb";
                                } else {
                                    cov_desc = tempCover.getWidth() + "x"
                                            + tempCover.getHeight() + ", "
                                            + (tempCover.getBinaryData().length / 1024) + " Kb";
                                }
                                songinfo.artwork = cov_desc;
                            } else {
                                songinfo.artwork = tempCover.getImageUrl();
                            }
                        }
                    }

                } catch (Exception e) {
                    songinfo.artwork = emptyStr;
                }
            } catch (Exception e) {
                Log.e("MusicStatsHelper", "Failed to read tags: ", e);
            }

            // Reads the stats row for this exact path. lastPlayed is set only when the stored time
            // is above 0, so a track that was never played keeps the default.
            Cursor c2 = context.getContentResolver().query(
                    MusicStatsUris.EXTERNAL_URI, 
                    new String[] { "last_played",
                            "play_count", "rating",
                            "skip_count" }, "data=?",
                    new String[] { path }, null);
            if (c2 != null && c2.moveToFirst()) {
                long l = c2.getLong(0);
                if (l > 0) {
                    songinfo.lastPlayed = dateFormat.format(Long.valueOf(l));
                }
                songinfo.playCount = String.valueOf(c2.getLong(1));
                // The stored rating is on a 0 to 255 scale and is shown as stars; e.g. 128 gives
                // round(2.51) = 3.
                songinfo.rating = String.valueOf(Math.round(5.0f * c2.getInt(2)
                        / 255.0f));
                songinfo.skipCount = String.valueOf(c2.getLong(3));
            }
            if (c2 != null) {
                c2.close();
            }
        } else if (c != null) {
            c.close();
        }

        return songinfo;
    }

    /**
     * Selects the new music files added since the last time and adds them to
     * the Music Stats database
     */
    public static synchronized void addNewSongsToStats(Context context, PlayerProSettings s) {
        // Returns without doing anything when there are no settings to keep the last-added mark or
        // when external storage isn't mounted.
        if (s == null) {
            return;
        }
        // Check if mounted
        if (!android.os.Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            return;
        }

        long lastUpdate = s.getLastAdded();
        // Only media rows whose DATE_ADDED is greater than the stored mark are read. Each call
        // therefore handles what was added after the mark saved by an earlier run.
        Cursor c = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Files.FileColumns.DATA,
                        MediaStore.Audio.Media.DATE_ADDED },
                MediaStore.Audio.AudioColumns.DATE_ADDED + ">" + lastUpdate,
                null, null);

        if (c != null) {
            // New paths are handled in batches of up to 5000, and each batch gets its own
            // bulkInsert call.
            final int selectionMax = 5000;
            int nPos = c.getCount();
            if (nPos > 0) {
                // Cursor to get the data column from the music stats
                Cursor c2 = context.getContentResolver().query(
                        MusicStatsUris.EXTERNAL_URI,
                        new String[] { "data" }, null, null, null);
                if (c2 != null) {
                    HashSet<String> newPaths = new HashSet<String>();
                    // The batch count is nPos / 5000 + 1. For example, 12000 rows give 3 batches
                    // of 5000, 5000 and 2000. 10000 rows also give 3, and the size check skips the
                    // empty last batch.
                    int tot_iter = (nPos / selectionMax) + 1;
                    for (int z = 0; z < tot_iter; z++) {
                        // Clearing the previous set
                        newPaths.clear();
                        // Adding new paths, 5000 at a time
                        int i = 0;
                        while (i < selectionMax && c.moveToNext()) {
                            String path = c.getString(0);
                            newPaths.add(path);
                            // lastUpdate ends as the largest DATE_ADDED seen, which becomes the
                            // new mark.
                            long curr = c.getLong(1);
                            if (curr > lastUpdate) {
                                lastUpdate = curr;
                            }
                            i++;
                        }
                        // Looping through all the exisitng tracks in the data
                        // base
                        c2.moveToPosition(-1);
                        while (c2.moveToNext()) {
                            // After this, only paths with no stats row remain, so existing rows
                            // are never inserted twice.
                            newPaths.remove(c2.getString(0));
                        }
                        // If there's songs to add then insert them
                        if (newPaths.size() > 0) {
                            Iterator<String> pathsIt = newPaths.iterator();
                            ContentValues[] updateValues = new ContentValues[newPaths
                                    .size()];
                            i = 0;
                            while (pathsIt.hasNext()) {
                                // New rows start with zero rating, counts and times.
                                ContentValues values = new ContentValues();
                                values.put("data", pathsIt.next());
                                values.put("rating", 0);
                                values.put("last_update", 0);
                                values.put("play_count", 0);
                                values.put("skip_count", 0);
                                values.put("last_played", 0);
                                updateValues[i++] = values;
                            }
                            // 5000 new entries max per call
                            context.getContentResolver().bulkInsert(
                                    MusicStatsUris.EXTERNAL_URI,
                                    updateValues);
                        }

                    }
                    // The mark is saved only after every batch, and only when c2 was obtained. If
                    // c2 is null, the mark stays put and the same media rows are read on the next
                    // call.
                    s.setLastAdded(lastUpdate);
                    s.flush();
                    c2.close();
                }
            }
            c.close();
        }

    }

    /**
     * Increments the play count of a track and sets its last played time,
     * adding the track to the Music Stats database if it isn't there yet
     * 
     * @param path The path of the track
     */
    public static synchronized void incrementPlayCount(Context context, String path) {
        // A null path returns at once, with no query and no write.
        if (path == null) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        Cursor c = resolver.query(MusicStatsUris.EXTERNAL_URI,
                new String[] { "play_count" }, "data=?",
                new String[] { path }, null);
        // An existing row gets its play count raised by one and last_played set to now; e.g. 4
        // becomes 5.
        if (c != null && c.getCount() > 0) {
            long playCount = (c.moveToFirst() ? c.getLong(0) : 0L) + 1L;
            ContentValues values = new ContentValues();
            values.put("play_count", playCount);
            values.put("last_played", System.currentTimeMillis());
            resolver.update(MusicStatsUris.EXTERNAL_URI, values, "data=?",
                    new String[] { path });
        } else {
            // A path with no row, or a null cursor, gets a new row with play count 1 and both
            // last_played and last_update set to now.
            long now = System.currentTimeMillis();
            ContentValues values = new ContentValues();
            values.put("data", path);
            values.put("play_count", 1);
            values.put("skip_count", 0);
            values.put("rating", 0);
            values.put("last_played", now);
            values.put("last_update", now);
            resolver.insert(MusicStatsUris.EXTERNAL_URI, values);
        }
        if (c != null) {
            c.close();
        }
    }

    /**
     * Increments the skip count of the given tracks in a single batch; the
     * tracks not yet in the Music Stats database are added to it
     * 
     * @param paths The paths of the tracks
     */
    public static synchronized void incrementSkipCounts(Context context, String[] paths) {
        ContentResolver resolver = context.getContentResolver();
        // Adds one placeholder per path, so three paths give "data IN (?,?,?)". The paths are
        // bound as arguments instead of being put into the SQL.
        StringBuilder selection = new StringBuilder("data IN (");
        for (int i = 0; i < paths.length; i++) {
            selection.append("?,");
        }
        selection.deleteCharAt(selection.length() - 1);
        selection.append(")");
        Cursor c = resolver.query(MusicStatsUris.EXTERNAL_URI,
                new String[] { "data", "skip_count" }, selection.toString(),
                paths, null);
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        HashSet<String> knownPaths = new HashSet<String>();
        if (c != null && c.getCount() > 0) {
            while (c.moveToNext()) {
                String path = c.getString(0);
                long skipCount = c.getLong(1);
                // Each row found gets an update operation that sets skip_count to the value read
                // plus one, matched by path. Counts are read here, before the batch is applied.
                ops.add(ContentProviderOperation
                        .newUpdate(MusicStatsUris.EXTERNAL_URI)
                        .withValue("skip_count", skipCount + 1L)
                        .withSelection("data=?", new String[] { path })
                        .build());
                knownPaths.add(path);
            }
        }
        if (c != null) {
            c.close();
        }
        // Paths with no stats row get a new row with this skip counted, rather than an update.
        for (int i = 0; i < paths.length; i++) {
            if (!knownPaths.contains(paths[i])) {
                ops.add(ContentProviderOperation
                        .newInsert(MusicStatsUris.EXTERNAL_URI)
                        .withValue("data", paths[i])
                        .withValue("skip_count", 1)
                        .withValue("play_count", 0)
                        .withValue("rating", 0)
                        .withValue("last_played", 0)
                        .withValue("last_update", System.currentTimeMillis())
                        .build());
            }
        }
        if (ops.size() > 0) {
            try {
                // All updates and inserts go in one applyBatch call to this authority. A failure
                // is logged and not passed to the caller.
                resolver.applyBatch("com.lorvirel.playerprp", ops);
            } catch (Exception e) {
                Log.e("MusicStatsHelper", "Failed to update batch skip count: ", e);
            }
        }
    }

    /**
     * Writes a rating to an audio file
     * 
     * @param f The file to be written
     * @param rating The new rating
     */
    public static void writeRating(final File f, final int rating, final String ratingFormat) {

        try {
            // Reads the file and takes its tag, creating a default one if it has none, so even an
            // untagged file gets a rating. Any exception in reading, casting or committing is
            // caught and logged at the end.
            final AudioFile af = AudioFileIO.read(f);
            final Tag tag = af.getTagOrCreateAndSetDefault();
            int n = 0;
            FieldKey field = FieldKey.RATING;
            String value = "0";
            TagField ratingField = null;
            String email = null;
            if (tag instanceof AsfTag) {
                // ASF uses a 0 to 99 scale. Star counts 0 and 1 are stored as the same number, 2
                // to 4 go up in steps of 25, and anything higher becomes 99.
                switch (rating) {
                    case 0:
                        n = 0;
                        break;
                    case 1:
                        n = 1;
                        break;
                    case 2:
                        n = 25;
                        break;
                    case 3:
                        n = 50;
                        break;
                    case 4:
                        n = 75;
                        break;
                    default:
                        n = 99;
                        break;
                }
                value = String.valueOf(n);
                // Writing on WM/SharedUserRating if RATING is empty and it isn't

                final String old_rating = tag.getFirst(field);
                // readRatingStars looks at WM/SharedUserRating only when RATING doesn't parse, so the new
                // value reads back from whichever field holds it.
                if (old_rating == null || old_rating.length() <= 0) {
                    // When RATING is empty and WM/SharedUserRating already has a value, the new
                    // rating is written to WM/SharedUserRating instead. Otherwise ratingField
                    // stays null and RATING is created below.
                    final String old_rating_alt = tag
                            .getFirst(AsfFieldKey.USER_RATING.getFieldName());
                    if (old_rating_alt != null && old_rating_alt.length() > 0) {
                        ratingField = ((AsfTag) tag).createField(AsfFieldKey.USER_RATING, value);
                    }
                }
            } else if (!(tag instanceof VorbisCommentTag
                    || tag instanceof FlacTag 
                    || tag instanceof Mp4Tag)) {
                // ID3v2
                if ("wmp".equals(ratingFormat)) {
                    // The POPM frame's email names the player; it starts with the "wmp" prefix
                    // readRatingStars matches.
                    email = "Windows Media Player 9 Series";
                    // This format uses a 0 to 255 scale. For example, 3 stars is stored as 128,
                    // which readRatingStars maps back to 3.
                    switch (rating) {
                        case 0:
                            n = 0;
                            break;
                        case 1:
                            n = 1;
                            break;
                        case 2:
                            n = 64;
                            break;
                        case 3:
                            n = 128;
                            break;
                        case 4:
                            n = 196;
                            break;
                        default:
                            n = 255;
                            break;
                    }
                } else if ("mm".equals(ratingFormat)) {
                    // This format's scale has 1 star as 23 and 5 stars as 252. Both fall in
                    // readRatingStars' 1-star and 5-star ranges.
                    email = "no@email";
                    switch (rating) {
                        case 0:
                            n = 0;
                            break;
                        case 1:
                            n = 23;
                            break;
                        case 2:
                            n = 64;
                            break;
                        case 3:
                            n = 128;
                            break;
                        case 4:
                            n = 196;
                            break;
                        default:
                            n = 252;
                            break;
                    }
                } else {
                    // Any other format, including null, uses steps of 51; e.g. 3 stars becomes
                    // 153, which reads back as 3.
                    email = "rating@winamp.com";
                    switch (rating) {
                        case 0:
                            n = 0;
                            break;
                        case 1:
                            n = 51;
                            break;
                        case 2:
                            n = 102;
                            break;
                        case 3:
                            n = 153;
                            break;
                        case 4:
                            n = 204;
                            break;
                        default:
                            n = 255;
                            break;
                    }
                }
                value = String.valueOf(n);

            } else {
                // Vorbis, FLAC and MP4 tags use 0 to 100 with integer division; e.g. 4 stars
                // becomes 80, and 80 reads back as round(4.0) = 4.
                n = 100 * rating / 5;
                value = String.valueOf(n);
            }
            if (ratingField == null) {
                ratingField = tag.createField(field, value);
            }
            // For ID3 tags, the RATING field made by createField is cast to a POPM frame so its
            // email can be set. readRatingStars, called with the same ratingFormat, finds this
            // frame by that prefix.
            if (email != null) {
                ((FrameBodyPOPM) ((AbstractID3v2Frame) ratingField).getBody()).setEmailToUser(email);
            }
            // setField puts the field into the tag, and commit writes the tag back to the file.
            tag.setField(ratingField);
            af.commit();
        } catch (final Exception e) {
            Log.e("MusicStatsHelper", "Failed to write rating: ", e);
        }
    }

    /**
     * Returns the track information of a video file.
     * 
     * @return the video details, or null if the video isn't found
     */
    public static TrackInfo getVideoDetails(Context context, long id) {
        // Queries a single video row by _id. The reads below depend on this column order, indices
        // 0 to 8.
        Cursor c = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] {
                        VideoColumns.DATA, VideoColumns.TITLE,
                        VideoColumns.ARTIST, VideoColumns.DATE_ADDED,
                        VideoColumns.SIZE, VideoColumns.RESOLUTION,
                        VideoColumns.LANGUAGE, VideoColumns.DURATION,
                        VideoColumns.ALBUM }, "_id=" + id, null, null);
        if (c != null && c.moveToFirst()) {
            TrackInfo trackDetails = new TrackInfo();
            trackDetails.path = c.getString(0);
            trackDetails.title = c.getString(1);
            trackDetails.artist = MusicUtils.getArtistDisplayName(
                    context, c.getString(2));
            DateFormat dateFormat = android.text.format.DateFormat
                    .getDateFormat(context);
            // DATE_ADDED is in seconds and is multiplied by 1000 for DateFormat.
            trackDetails.dateAdded = dateFormat.format(Long.valueOf(c
                    .getLong(3) * 1000L));
            trackDetails.size = MusicUtils.formatFileSize(c
                    .getLong(4));
            trackDetails.resolution = c.getString(5);
            trackDetails.language = c.getString(6);
            // DURATION is in milliseconds, so it is converted to whole seconds. A duration under
            // one second, or a missing one, is shown as an empty string.
            long duration = (c.getLong(7)) / 1000;
            if (duration == 0) {
                trackDetails.duration = "";
            } else {
                trackDetails.duration = MusicUtils.formatDuration(
                        context, duration);
            }
            trackDetails.album = MusicUtils.getAlbumDisplayName(
                    context, c.getString(8));
            c.close();

            // The cursor is closed before the filled TrackInfo is returned. When no row matches,
            // the method returns null.
            return trackDetails;
        } else if (c != null) {
            c.close();
        }
        return null;

    }
}
