/*
 * Represents one saved favorite (album, artist, genre, composer, song, folder, video or playlist)
 * and turns it back into media store cursors. Each favorite is stored as one FAV{...} text line,
 * written by serialize and read back by parse. queryItems builds a summary cursor for the item,
 * and queryWithFilters returns its tracks. Both first try the stored id and name and, when those
 * no longer match the media store, search all names for the closest one scoring above 0.7. When
 * queryWithFilters resolves different values, it passes them to ArtworkCache.updateEntry under the
 * same favoriteId; queryTracks is the shared track query for genre, album, artist and composer
 * favorites.
 */
package com.lorvirel.playerprp.favorites;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.Loader;
import android.util.Log;

import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.playlist.PlaylistStore;
import com.lorvirel.playerprp.playlist.SmartPlaylist;
import com.lorvirel.playerprp.utils.DistanceMeasure;
import com.lorvirel.playerprp.utils.DistanceMeasureAdapter;
import com.lorvirel.playerprp.utils.LevenshteinSimilarity;

import java.text.Collator;

/**
 * Instances are immutable: all seven fields are final and are set only in the constructor.
 * Identity is the favoriteId alone, as equals and hashCode show.
 */
public final class FavoriteItem {
    /**
     * Type codes are stored as the second field of the serialized line and select the branch in
     * queryItems and queryWithFilters. All eight are negative and distinct.
     */
    public static final int TYPE_ALBUM    = -1;
    public static final int TYPE_ARTIST   = -2;
    public static final int TYPE_GENRE    = -3;
    public static final int TYPE_SONG     = -4;
    public static final int TYPE_FOLDER   = -5;
    public static final int TYPE_VIDEO    = -6;
    public static final int TYPE_PLAYLIST  = -7;
    public static final int TYPE_COMPOSER = -8;

    /**
     * Projection for every track query built here, and also the schema of emptyCursor, so an empty
     * result and a real one have the same column names. The song branch of queryWithFilters reads
     * _ID, TITLE, ALBUM_ID and ARTIST_ID from it by name.
     */
    private static final String[] songColumns = {
            MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ARTIST_ID, MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.COMPOSER
    };
    /**
     * Projection for the video lookup by file path in queryWithFilters.
     */
    private static final String[] videoColumns = {
            MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.DATA, MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.ARTIST
    };

    /**
     * Projection for album summaries. The fuzzy path in queryItems copies values by position (0 =
     * _ID, 1 = ARTIST, 2 = ALBUM, 3 = FIRST_YEAR, 4 = LAST_YEAR), so reordering these entries
     * changes which values land in which column.
     */
    private static final String[] albumColumns = {
            MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ARTIST,
            MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.FIRST_YEAR,
            MediaStore.Audio.Albums.LAST_YEAR
    };
    /**
     * Schema of the synthetic artist row; queryItems fills it with id, name, album count and track
     * count in exactly this order.
     */
    private static final String[] artistColumns = {
            MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST,
            MediaStore.Audio.Artists.NUMBER_OF_ALBUMS,
            MediaStore.Audio.Artists.NUMBER_OF_TRACKS
    };
    /**
     * Schema of the synthetic composer row; the values are composer name, album count and track
     * count, in this order.
     */
    private static final String[] composerColumns = {
            MediaStore.Audio.Media.COMPOSER,
            "NUMBER_ALBUMS",
            "NUMBER_TRACKS"
    };
    /**
     * Schema of the synthetic genre row: genre id, genre name, count of distinct artist keys and
     * count of distinct album ids.
     */
    private static final String[] genreColumns = {
            MediaStore.Audio.Genres._ID, MediaStore.Audio.Genres.NAME,
            "NUMBER_ARTISTS",
            "NUMBER_ALBUMS"
    };
    /**
     * Schema of the synthetic folder row: the favorite's stored name, the folder path and the
     * number of distinct artists under it.
     */
    private static final String[] folderColumns = {
            "FILE_NAME",
            MediaStore.Audio.Media.DATA,
            "NUMBER_ARTISTS"
    };

    /**
     * Key used by equals, hashCode and every ArtworkCache.updateEntry call, so it ties a resolved
     * update back to this favorite.
     */
    private final int favoriteId;
    private final int type;
    private final String name;
    /**
     * Media store id at the time the favorite was saved; for playlists a negative value selects a
     * smart playlist instead of a regular one.
     */
    private final long itemId;
    /**
     * Meaning depends on the type: a file path for songs, videos and folders, and the stored name
     * that lookups compare against for albums, artists, genres and composers. For playlists it is
     * passed to the playlist lookups; parse turns an empty field into null.
     */
    private final String path;
    /**
     * Only the song branch of queryWithFilters compares albumId and artistId with the media store;
     * the other types pass -1 or the resolved id to the cache instead.
     */
    private final long albumId;
    private final long artistId;

    /**
     * Stores the values as given, with no checks; parse supplies them in the same order that
     * serialize writes them.
     */
    public FavoriteItem(int favoriteId, int type, String name, long itemId,
                        String path, long albumId, long artistId) {
        this.favoriteId = favoriteId;
        this.type = type;
        this.name = name;
        this.itemId = itemId;
        this.path = path;
        this.albumId = albumId;
        this.artistId = artistId;
    }

    /**
     * Returns an empty cursor with the full song column schema.
     */
    public static Cursor emptyCursor() {
        // Zero-row cursor whose columns match queryTracks results, so getColumnIndexOrThrow on the
        // song columns still succeeds on it.
        return new MatrixCursor(songColumns);
    }

    /**
     * Query songs matching this favorite item with optional filters applied.
     *
     * @param context    the context
     * @param favPath    optional directory constraint (can be null)
     * @param filter     optional search text filter (can be null)
     * @param sortOrder  sort order
     */
    private Cursor queryTracks(Context context, long queryId, String fallbackQuery,
                               String favPath, String filter, String sortOrder) {
        // queryId is the genre, album or artist id for those types and is ignored for composers,
        // whose name arrives as fallbackQuery and binds to the trailing COMPOSER=? placeholder.
        // The clause is built in a fixed order: optional folder prefix, non-empty title, one LIKE
        // per filter word, then the type condition, and whereArgs must follow exactly that order.
        StringBuilder where = new StringBuilder();
        // The folder test is appended first so its argument always takes index 0 of whereArgs.
        if (favPath != null) {
            where.append(MediaStore.Audio.Media.DATA).append(" LIKE ? ESCAPE '\\'");
            where.append(" AND ");
        }
        where.append(MediaStore.Audio.Media.TITLE).append(" != ''");
        // Stays null when there is nothing to bind, which is the case for genre, album and artist
        // favorites with neither folder nor filter.
        String[] whereArgs = null;
        if (filter != null) {
            // Each space-separated word becomes its own LIKE condition joined with AND, so a track
            // must match every word.
            String[] words = filter.split(" ");
            // One slot per word, one more for the folder prefix and one more for a composer name.
            // Example: favPath "/sdcard/Music", filter "red moon" and composer "Bach" give 4
            // slots: prefix, word 1, word 2, "Bach".
            if (favPath != null) {
                if (fallbackQuery != null)
                    whereArgs = new String[words.length + 2];
                else
                    whereArgs = new String[words.length + 1];
                //noinspection StringConcatenationMissingWhitespace
                whereArgs[0] = MusicUtils.escapeLike(favPath) + "/%";
                // The composer name goes in the last slot, matching the COMPOSER=? condition that
                // is appended after all the word conditions.
                if (fallbackQuery != null)
                    whereArgs[words.length + 1] = fallbackQuery;
            } else {
                if (fallbackQuery != null) {
                    whereArgs = new String[words.length + 1];
                    // Without a folder, the words start at index 0 and the composer name takes
                    // index words.length.
                    whereArgs[words.length] = fallbackQuery;
                } else {
                    whereArgs = new String[words.length];
                }
            }
            Collator col = Collator.getInstance();
            col.setStrength(Collator.PRIMARY);
            for (int i = 0; i < words.length; i++) {
                // keyFor turns the word into the key form used by the ARTIST_KEY and TITLE_KEY
                // columns it is compared against.
                String key = MediaStore.Audio.keyFor(words[i]);
                // The backslash is escaped first; doing it after % and _ would double the
                // backslashes just inserted for them. With ESCAPE '\' in the clause, %, _ and \ in
                // the key then match literally.
                key = key.replace("\\", "\\\\");
                key = key.replace("%", "\\%");
                key = key.replace("_", "\\_");
                // Word slots shift by one when slot 0 holds the folder prefix.
                if (favPath != null)
                    whereArgs[i + 1] = '%' + key + '%';
                else
                    whereArgs[i] = '%' + key + '%';
            }
            // The artist key and title key are concatenated, so a word can match in either the
            // artist or the title.
            for (int j = 0; j < words.length; j++) {
                where.append(" AND ");
                where.append(MediaStore.Audio.Media.ARTIST_KEY + "||");
                where.append(MediaStore.Audio.Media.TITLE_KEY);
                where.append(" LIKE ? ESCAPE '\\'");
            }
        } else if (favPath != null) {
            // No filter but a folder: bind the prefix, followed by the composer name when there is
            // one.
            if (fallbackQuery != null) {
                whereArgs = new String[]{MusicUtils.escapeLike(favPath) + "/%", fallbackQuery};
            } else {
                whereArgs = new String[]{MusicUtils.escapeLike(favPath) + "/%"};
            }
        } else if (fallbackQuery != null) {
            // Only a composer name to bind, for the COMPOSER=? placeholder.
            whereArgs = new String[]{fallbackQuery};
        }

        Uri uri;
        // Genres query the genre's members URI, so the id goes into the URI and not into the WHERE
        // clause.
        if (type == TYPE_GENRE) {
            where.append(" AND is_music=1");
            uri = MediaStore.Audio.Genres.Members.getContentUri("external", queryId);
        } else if (type == TYPE_ALBUM || type == TYPE_ARTIST || type == TYPE_COMPOSER) {
            String field;
            if (type == TYPE_ALBUM) {
                // Album and artist ids are longs and are appended to the SQL directly; only the
                // composer name is bound as an argument.
                field = " AND " + MediaStore.Audio.Media.ALBUM_ID + "=";
                field += queryId;
            } else if (type == TYPE_COMPOSER) {
                field = " AND " + MediaStore.Audio.AudioColumns.COMPOSER + "=?";
            } else {
                field = " AND " + MediaStore.Audio.Media.ARTIST_ID + "=";
                field += queryId;
            }
            where.append(field);
            where.append(" AND is_music=1");
            uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        } else {
            // Song, folder, video and playlist favorites have no track query here and get null.
            return null;
        }
        return MusicUtils.query(context, uri, songColumns,
                where.toString(), whereArgs, sortOrder);
    }

    /**
     * Parse a stored FAV line back into a FavoriteItem.
     *
     * @param line the raw FAV{...} line
     * @return a FavoriteItem, or null if the line could not be parsed
     */
    public static FavoriteItem parse(String line) {
        // Expected format, as written by serialize:
        // FAV{favoriteId^type^name^itemId^path^albumId^artistId}, and any text before FAV{ is
        // ignored. Example: "FAV{3^-1^Abbey Road^12^Abbey Road^12^-1}" yields favoriteId 3, album
        // type, name and path "Abbey Road", itemId 12, albumId 12 and artistId -1.
        int start = line.indexOf("FAV{");
        if (start != -1) {
            // A missing separator makes indexOf return -1 so substring throws, and a non-numeric
            // field makes parseInt or parseLong throw; either way the exception is logged with the
            // line and null is returned.
            try {
                // Each field runs from datastart up to the next '^', and datastart then moves just
                // past that separator.
                int datastart = start + 4;
                int sep1 = line.indexOf("^",
                        datastart);
                int favorite = Integer.parseInt(line.substring(datastart, sep1));

                datastart = sep1 + 1;
                sep1 = line.indexOf("^",
                        datastart);
                int type = Integer.parseInt(line.substring(datastart, sep1));

                datastart = sep1 + 1;
                sep1 = line.indexOf("^", datastart);
                String name = line.substring(datastart, sep1);

                datastart = sep1 + 1;
                sep1 = line.indexOf("^", datastart);
                long itemid = Long.parseLong(line.substring(datastart, sep1));

                datastart = sep1 + 1;
                sep1 = line.indexOf("^", datastart);
                String path = line.substring(datastart, sep1);
                // Reverses serialize, which writes a null path as an empty field.
                if (path.length() == 0) {
                    path = null;
                }

                datastart = sep1 + 1;
                sep1 = line.indexOf("^", datastart);
                long albumid = Long.parseLong(line.substring(datastart, sep1));

                datastart = sep1 + 1;
                // The last field ends at the closing brace, not at a separator.
                int fin = line.indexOf("}", datastart);
                long artistid = Long.parseLong(line.substring(datastart, fin));
                return new FavoriteItem(favorite, type, name, itemid, path,
                        albumid, artistid);
            } catch (Exception e) {
                Log.e("FAV", "Failed to load FAV: " + line, e);
            }
        }
        // Reached when the line has no FAV{ marker or when parsing failed.
        return null;
    }

    /**
     * Builds a summary cursor for this favorite; the album, artist, genre, composer and folder
     * branches each return one row. Here filter is a directory and not search words: when it is
     * non-null, the artist, genre and composer counts include only files whose path starts with
     * filter followed by "/". Song and video favorites get null.
     */
    public Cursor queryItems(Context context, String filter) {
        // For albums the stored path holds the album name, and the lookup by itemId is returned
        // as-is only if its ALBUM value still equals that name.
        if (type == TYPE_ALBUM) {
            // Exact match by ID + path
            Cursor cursor = MusicUtils.query(context, MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                    albumColumns, MediaStore.Audio.Albums._ID + "=" + itemId, null, null);
            // If the id exists but its name differs, this cursor stays open and is used as the
            // fallback at the end of the branch.
            if (cursor != null && cursor.moveToFirst()) {
                String album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM));
                if (path.equals(album)) {
                    return cursor;
                }
            }

            // Fuzzy match against album names with a similarity above 0.7
            Cursor all = MusicUtils.query(context, MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                    albumColumns, null, null, null);
            // Every album is scored against the stored name. A score must exceed 0.7 and beat the
            // best so far, so on a tie the earlier row is kept, and a score of 1.0 ends the scan.
            // Example: scores 0.6, 0.8, 0.75 and 0.9 select the fourth row.
            if (all != null) {
                LevenshteinSimilarity similarity = new LevenshteinSimilarity();
                DistanceMeasure measure = new DistanceMeasureAdapter(similarity);
                int bestPos = -1;
                double bestScore = 0.0;
                while (all.moveToNext()) {
                    String name = all.getString(2); // ALBUM column index
                    if (name == null) continue;
                    double distance = measure.distance(name, path);
                    if (distance > 0.7 && distance > bestScore) {
                        bestScore = distance;
                        bestPos = all.getPosition();
                        if (distance == 1.0) break;
                    }
                }
                // The winning row is copied into a new MatrixCursor so that both source cursors
                // can be closed; the copy holds only that one album.
                if (bestPos != -1) {
                    all.moveToPosition(bestPos);
                    MatrixCursor result = new MatrixCursor(albumColumns);
                    result.addRow(new Object[]{
                            all.getLong(0),          // _ID
                            all.getString(1),        // ARTIST
                            all.getString(2),        // ALBUM
                            all.getString(3),        // MINYEAR
                            all.getString(4),        // MAXYEAR
                    });
                    // The lookup cursor is closed here because it is not returned on this path.
                    if (cursor != null) cursor.close();
                    all.close();
                    return result;
                }
                all.close();
            }

            // No close match found - return the exact result or a placeholder row
            if (cursor != null && cursor.getCount() != 0) {
                // No name scored above 0.7, so the row found under the stored id is returned even
                // though its name differs.
                return cursor;
            }
            if (cursor != null) cursor.close();
            // Neither the id nor any name matched, so a placeholder row is built from the stored
            // id and name; the artist is shown as "<unknown>" and both years are null.
            MatrixCursor result = new MatrixCursor(albumColumns);
            result.addRow(new Object[]{
                    itemId,   // _ID
                    "<unknown>",         // ARTIST
                    path,                // ALBUM
                    null,                // MINYEAR
                    null                // MAXYEAR
            });
            return result;
        } else if (type == TYPE_ARTIST) {
            // Exact match by ID + path
            Cursor cursor = MusicUtils.query(context, MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Artists.ARTIST},
                    MediaStore.Audio.Artists._ID + "=" + itemId, null, null);

            // -1 means "not yet confirmed"; it is replaced by itemId on an exact match or by the
            // winner's id after the name search.
            long id = -1;
            String name = null;

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // The store's current name is kept even when it differs from path, so it is
                    // shown if no name search result replaces it.
                    name = cursor.getString(cursor.getColumnIndexOrThrow(
                            MediaStore.Audio.Artists.ARTIST));
                    if (path.equals(name)) {
                        id = itemId;
                    }
                }
                cursor.close();
            }

            // Fuzzy match against artist names with a similarity above 0.7
            if (id == -1) {
                Cursor all = MusicUtils.query(context, MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST},
                        null, null, null);
                if (all != null) {
                    LevenshteinSimilarity similarity = new LevenshteinSimilarity();
                    DistanceMeasure measure = new DistanceMeasureAdapter(similarity);
                    double bestScore = 0.0;
                    long bestId = -1;
                    String bestName = null;
                    while (all.moveToNext()) {
                        String artist = all.getString(1); // ARTIST column index
                        if (artist == null) continue;
                        double distance = measure.distance(artist, path);
                        // Same scoring rules as for albums; the winning row's id and name are both
                        // taken.
                        if (distance > 0.7 && distance > bestScore) {
                            bestScore = distance;
                            bestId = all.getLong(0); // ARTIST_ID column index
                            bestName = artist;
                            if (distance == 1.0) break;
                        }
                    }
                    if (bestId != -1) {
                        id = bestId;
                        name = bestName;
                    }
                    all.close();
                }
            }

            // Fallbacks: the stored id when nothing matched, and the stored path when no name was
            // read at all.
            if (id == -1) {
                id = itemId;
            }
            if (name == null) {
                name = path;
            }

            // Query counts scoped to active filters
            String countWhere = MediaStore.Audio.Media.ARTIST_ID + "=" + id
                    + " AND is_music=1";
            // filter is treated as a folder here. Example: filter "/sdcard/Music" adds a DATA LIKE
            // condition bound to escapeLike("/sdcard/Music") + "/%", so only tracks under that
            // folder are counted.
            String[] countArgs = null;
            if (filter != null) {
                //noinspection HardCodedStringLiteral
                countWhere += " AND " + MediaStore.Audio.Media.DATA + " LIKE ? ESCAPE '\\'";
                //noinspection HardCodedStringLiteral,StringConcatenationMissingWhitespace
                countArgs = new String[]{MusicUtils.escapeLike(filter) + "/%"};
            }

            int albumCount = 0;
            // The aggregate is passed as the projection, so the result holds a single row with the
            // count; a null cursor or a missing row leaves the count at 0.
            Cursor albumCursor = MusicUtils.query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{"count(distinct " + MediaStore.Audio.Media.ALBUM_ID + ")"},
                    countWhere, countArgs, null);
            if (albumCursor != null) {
                if (albumCursor.moveToFirst()) {
                    albumCount = albumCursor.getInt(0);
                }
                albumCursor.close();
            }
            int trackCount = 0;
            // Counts tracks by _ID with the same conditions and arguments as the album count.
            Cursor trackCursor = MusicUtils.query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{"count(" + MediaStore.Audio.Media._ID + ")"},
                    countWhere, countArgs, null);
            if (trackCursor != null) {
                if (trackCursor.moveToFirst()) {
                    trackCount = trackCursor.getInt(0);
                }
                trackCursor.close();
            }
            MatrixCursor result = new MatrixCursor(artistColumns);
            // Values must follow the order of artistColumns.
            result.addRow(new Object[]{id, name, albumCount, trackCount});
            return result;
        } else if (type == TYPE_COMPOSER) {
            // Query by composer name
            String composerName = path;
            String composerWhere = MediaStore.Audio.Media.COMPOSER + "=? AND is_music=1";
            // Arguments follow the placeholders: the composer name first, the folder prefix
            // second.
            String[] composerArgs = null;
            if (filter != null) {
                //noinspection HardCodedStringLiteral
                composerWhere += " AND " + MediaStore.Audio.Media.DATA + " LIKE ? ESCAPE '\\'";
                //noinspection HardCodedStringLiteral,StringConcatenationMissingWhitespace
                composerArgs = new String[]{composerName, MusicUtils.escapeLike(filter) + "/%"};
            } else {
                composerArgs = new String[]{composerName};
            }

            int trackCount = 0;
            // Counts the tracks carrying exactly the stored composer name.
            Cursor trackCursor = MusicUtils.query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{"count(distinct " + MediaStore.Audio.Media._ID + ")"},
                    composerWhere, composerArgs, null);
            if (trackCursor != null) {
                if (trackCursor.moveToFirst()) {
                    trackCount = trackCursor.getInt(0);
                }
                trackCursor.close();
            }

            // Exact/close match against distinct composer values
            if (trackCount == 0) {
                // Only when the exact name has no tracks are the distinct composer values scanned
                // with the same scoring rules as the other types.
                Cursor all = MusicUtils.query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        new String[]{"distinct " + MediaStore.Audio.AudioColumns.COMPOSER},
                        null, null, null);
                if (all != null) {
                    LevenshteinSimilarity similarity = new LevenshteinSimilarity();
                    DistanceMeasure measure = new DistanceMeasureAdapter(similarity);
                    double bestScore = 0.0;
                    String bestName = null;
                    while (all.moveToNext()) {
                        String composer = all.getString(0);
                        if (composer == null) continue;
                        double distance = measure.distance(composer, composerName);
                        if (distance > 0.7 && distance > bestScore) {
                            bestScore = distance;
                            bestName = composer;
                            if (distance == 1.0) break;
                        }
                    }
                    all.close();
                    // A replacement is taken only if it differs from the current name; the
                    // arguments are rebuilt for it and the track count is recomputed.
                    if (bestName != null && !bestName.equals(composerName)) {
                        composerName = bestName;
                        // Re-query with the better-matching composer name
                        if (filter != null) {
                            //noinspection HardCodedStringLiteral,StringConcatenationMissingWhitespace
                            composerArgs = new String[]{composerName, MusicUtils.escapeLike(filter) + "/%"};
                        } else {
                            composerArgs = new String[]{composerName};
                        }
                        trackCursor = MusicUtils.query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                new String[]{"count(distinct " + MediaStore.Audio.Media._ID + ")"},
                                composerWhere, composerArgs, null);
                        if (trackCursor != null) {
                            if (trackCursor.moveToFirst()) {
                                trackCount = trackCursor.getInt(0);
                            }
                            trackCursor.close();
                        }
                    }
                }
            }

            // If no replacement was found and the track count is 0, this count runs on the same
            // conditions and arguments as that track query.
            int albumCount = 0;
            // Use the resolved composerName from trackCount attempts above
            //noinspection HardCodedStringLiteral,StringConcatenationMissingWhitespace
            Cursor albumCursor = MusicUtils.query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{"count(distinct " + MediaStore.Audio.Media.ALBUM_ID + ")"},
                    composerWhere, composerArgs, null);
            if (albumCursor != null) {
                if (albumCursor.moveToFirst()) {
                    albumCount = albumCursor.getInt(0);
                }
                albumCursor.close();
            }
            MatrixCursor result = new MatrixCursor(composerColumns);
            // Row order matches composerColumns; the name returned is the resolved one, which may
            // differ from the stored path.
            result.addRow(new Object[]{composerName, albumCount, trackCount});
            return result;
        } else if (type == TYPE_GENRE) {
            // All genres that contain music, plus Podcast
            Cursor cursor = MusicUtils.query(context, MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Genres._ID, MediaStore.Audio.Genres.NAME},
                    "(" + MediaStore.Audio.Genres._ID + " IN (SELECT DISTINCT genre_id"
                            + " FROM audio_genres_map WHERE audio_id IN (select _id FROM audio_meta WHERE is_music=1))"
                            + " OR " + MediaStore.Audio.Genres.NAME + "='Podcast') AND "
                            + MediaStore.Audio.Genres.NAME + " != ''",
                    null, null);

            // The genre query keeps genres that have at least one music track or are named
            // Podcast, and excludes empty names. id stays -1 until a name scores above 0.7.
            long id = -1;
            String name = null;

            if (cursor != null) {
                // Fuzzy match against genre names with a similarity above 0.7,
                // while remembering the name stored under this item's ID
                LevenshteinSimilarity similarity = new LevenshteinSimilarity();
                DistanceMeasure measure = new DistanceMeasureAdapter(similarity);
                double bestScore = 0.0;
                long bestId = -1;
                String bestName = null;
                while (cursor.moveToNext()) {
                    long genreId = cursor.getLong(0); // _ID column index
                    String genre = cursor.getString(1); // NAME column index

                    // Same scoring rules, but the scan stops early only when a perfect score
                    // belongs to this item's own id; a perfect score on another id lets the scan
                    // continue.
                    double distance = measure.distance(genre, path);
                    if (distance > 0.7 && distance > bestScore) {
                        bestScore = distance;
                        bestId = genreId;
                        bestName = genre;
                        if (distance == 1.0 && genreId == itemId) break;
                    } else if (genreId == itemId) {
                        name = genre;
                    }
                }
                if (bestId != -1) {
                    id = bestId;
                    name = bestName;
                }
                cursor.close();
            }

            if (id == -1) {
                id = itemId;
            }
            if (name == null) {
                name = path;
            }

            // Query counts scoped to active filters
            String countWhere = "is_music=1";
            // As in the artist branch, filter is a folder prefix that restricts both counts.
            String[] countArgs = null;
            if (filter != null) {
                //noinspection HardCodedStringLiteral
                countWhere += " AND " + MediaStore.Audio.Media.DATA + " LIKE ? ESCAPE '\\'";
                //noinspection HardCodedStringLiteral,StringConcatenationMissingWhitespace
                countArgs = new String[]{MusicUtils.escapeLike(filter) + "/%"};
            }

            int artistCount = 0;
            // Both counts run against the members URI of the resolved genre id: distinct artist
            // keys here, distinct album ids below.
            Cursor artistCursor = MusicUtils.query(context,
                    MediaStore.Audio.Genres.Members.getContentUri("external", id),
                    new String[]{"count(distinct " + MediaStore.Audio.Media.ARTIST_KEY + ")"},
                    countWhere, countArgs, null);
            if (artistCursor != null) {
                if (artistCursor.moveToFirst()) {
                    artistCount = artistCursor.getInt(0);
                }
                artistCursor.close();
            }
            int albumCount = 0;
            Cursor albumCursor = MusicUtils.query(context,
                    MediaStore.Audio.Genres.Members.getContentUri("external", id),
                    new String[]{"count(distinct " + MediaStore.Audio.Media.ALBUM_ID + ")"},
                    countWhere, countArgs, null);
            if (albumCursor != null) {
                if (albumCursor.moveToFirst()) {
                    albumCount = albumCursor.getInt(0);
                }
                albumCursor.close();
            }
            MatrixCursor result = new MatrixCursor(genreColumns);
            // Values must follow the order of genreColumns.
            result.addRow(new Object[]{id, name, artistCount, albumCount});
            return result;
        } else if (type == TYPE_FOLDER) {
            // Query for the actual number of distinct artists in this folder
            //noinspection HardCodedStringLiteral,StringConcatenationMissingWhitespace
            String selectionStatement =
                MediaStore.Audio.Media.DATA + " LIKE ? ESCAPE '\\'" + " AND "
                +MediaStore.Audio.Media.TITLE + " != ''"; 
            // The folder's own path plus "/%" matches every file beneath it, including files in
            // subfolders; the filter argument is not used in this branch.
            String[] selectionArgs = new String[] { MusicUtils.escapeLike(path) + "/%"};
            // Counts distinct artist ids among those tracks that have a non-empty title.
            Cursor cursor = MusicUtils.query(context,
            		MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[] {"count(distinct " + MediaStore.Audio.Media.ARTIST_ID + ")"},
                    selectionStatement, selectionArgs, null);
            int folderCount = 0;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                	folderCount = cursor.getInt(0);
                }
                cursor.close();
            }

            // Synthetic row: folder name, folder path and number of artists
            MatrixCursor result = new MatrixCursor(folderColumns);
            // name is the favorite's stored display name, not a value read from the store.
            result.addRow(new Object[]{name, path, folderCount});
            return result;
        } else if (type == TYPE_PLAYLIST) {
            // Playlist summaries are delegated with path, itemId and filter passed unchanged.
            return MusicUtils.queryPlaylistSummary(context, path, itemId, filter);
        }
        // Reached by song and video favorites and by any type code not handled above.
        return null;
    }

    /**
     * Returns the tracks of this favorite, or the video row for a video. favPath restricts results
     * to a folder, filter is a space-separated search over artist and title keys, and sortOrder
     * orders the query; the song and video lookups ignore all three. Most branches first check
     * whether the stored id and name still match the media store, and hand any differing values to
     * ArtworkCache.updateEntry for this favoriteId.
     */
    public Cursor queryWithFilters(Context context, String favPath, String filter, String sortOrder) {
        // Uses the same candidate query as the genre branch of queryItems.
        if (type == TYPE_GENRE) {
            Cursor cursor = MusicUtils.query(context, MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Genres._ID, MediaStore.Audio.Genres.NAME},
                    "(" + MediaStore.Audio.Genres._ID + " IN (SELECT DISTINCT genre_id"
                            + " FROM audio_genres_map WHERE audio_id IN (select _id FROM audio_meta WHERE is_music=1))"
                            + " OR " + MediaStore.Audio.Genres.NAME + "='Podcast') AND "
                            + MediaStore.Audio.Genres.NAME + " != ''",
                    null, null);
            long id = -1;
            String bestName = null;
            String storedName = null;
            if (cursor != null) {
                LevenshteinSimilarity similarity = new LevenshteinSimilarity();
                DistanceMeasure measure = new DistanceMeasureAdapter(similarity);
                double bestScore = 0.0;
                while (cursor.moveToNext()) {
                    long genreId = cursor.getLong(0);
                    String genre = cursor.getString(1);
                    double distance = measure.distance(genre, path);
                    // Same scoring and early-stop rule as the genre branch of queryItems; the name
                    // of the own id is kept separately for when nothing scores above 0.7.
                    if (distance > 0.7 && distance > bestScore) {
                        bestScore = distance;
                        id = genreId;
                        bestName = genre;
                        if (distance == 1.0 && genreId == itemId) break;
                    } else if (genreId == itemId) {
                        storedName = genre;
                    }
                }
                // A winning match writes its name and id to the cache. If nothing scored above 0.7
                // but the own id now carries a different name, the entry receives that name with
                // id -1.
                if (id != -1) {
                    ArtworkCache.getInstance(context).updateEntry(favoriteId, TYPE_GENRE,
                            bestName, id, bestName, -1, -1);
                } else if (storedName != null && !storedName.equals(path)) {
                    ArtworkCache.getInstance(context).updateEntry(favoriteId, TYPE_GENRE,
                            storedName, -1, storedName, -1, -1);
                }
                cursor.close();
            }
            // With no match, the stored id is used and the member query decides what comes back.
            if (id == -1) id = itemId;
            return queryTracks(context, id, null, favPath, filter, sortOrder);
        } else if (type == TYPE_ALBUM) {
            // The first attempt uses the stored id with all filters, and the first track's album
            // name confirms it. An empty result, for example when the filter matches nothing,
            // leaves albumName null and falls through to the full scan.
            Cursor cursor = queryTracks(context, itemId, null, favPath, filter, sortOrder);
            String albumName = null;
            if (cursor != null && cursor.moveToFirst()) {
                albumName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
                if (albumName != null && albumName.equals(path)) {
                    return cursor;
                }
            }
            Cursor all = MusicUtils.query(context, MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM},
                    null, null, null);
            if (all != null) {
                LevenshteinSimilarity similarity = new LevenshteinSimilarity();
                DistanceMeasure measure = new DistanceMeasureAdapter(similarity);
                double bestScore = 0.0;
                long bestId = -1;
                String bestName = null;
                while (all.moveToNext()) {
                    String album = all.getString(1);
                    if (album == null) continue;
                    double distance = measure.distance(album, path);
                    if (distance > 0.7 && distance > bestScore) {
                        bestScore = distance;
                        bestId = all.getLong(0);
                        bestName = album;
                        if (distance == 1.0) break;
                    }
                }
                // A re-query happens only if the winner has a different id or a different name
                // from the stored ones. Example: stored id 12, and the best match is id 40; the
                // entry is updated with 40 as both item and album id, and the tracks are queried
                // for 40.
                if (bestId != -1 && (bestId != itemId || !bestName.equals(path))) {
                    ArtworkCache.getInstance(context).updateEntry(favoriteId, TYPE_ALBUM,
                            bestName, bestId, bestName, bestId, -1);
                    if (cursor != null) cursor.close();
                    all.close();
                    return queryTracks(context, bestId, null, favPath, filter, sortOrder);
                }
                all.close();
            }
            // No better match was found, so the name read from the first track is written back
            // together with the stored id.
            if (albumName != null) {
                ArtworkCache.getInstance(context).updateEntry(favoriteId, TYPE_ALBUM,
                        albumName, itemId, albumName, itemId, -1);
            }
            return cursor;
        } else if (type == TYPE_ARTIST) {
            // Same scheme as for albums, except that the cache gets the artist id in its last slot
            // and -1 for the album.
            Cursor cursor = queryTracks(context, itemId, null, favPath, filter, sortOrder);
            String artistName = null;
            if (cursor != null && cursor.moveToFirst()) {
                artistName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                if (artistName != null && artistName.equals(path)) {
                    return cursor;
                }
            }
            Cursor all = MusicUtils.query(context, MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST},
                    null, null, null);
            if (all != null) {
                LevenshteinSimilarity similarity = new LevenshteinSimilarity();
                DistanceMeasure measure = new DistanceMeasureAdapter(similarity);
                double bestScore = 0.0;
                long bestId = -1;
                String bestName = null;
                while (all.moveToNext()) {
                    String artist = all.getString(1);
                    if (artist == null) continue;
                    double distance = measure.distance(artist, path);
                    if (distance > 0.7 && distance > bestScore) {
                        bestScore = distance;
                        bestId = all.getLong(0);
                        bestName = artist;
                        if (distance == 1.0) break;
                    }
                }
                // Re-query only for a different id or name, as in the album branch.
                if (bestId != -1 && (bestId != itemId || !bestName.equals(path))) {
                    ArtworkCache.getInstance(context).updateEntry(favoriteId, TYPE_ARTIST,
                            bestName, bestId, bestName, -1, bestId);
                    if (cursor != null) cursor.close();
                    all.close();
                    return queryTracks(context, bestId, null, favPath, filter, sortOrder);
                }
                all.close();
            }
            // Writes back the name read from the first track together with the stored id.
            if (artistName != null) {
                ArtworkCache.getInstance(context).updateEntry(favoriteId, TYPE_ARTIST,
                        artistName, itemId, artistName, -1, itemId);
            }
            return cursor;
        } else if (type == TYPE_COMPOSER) {
            // The existence check uses only the exact name and is_music and ignores favPath and
            // filter, so a filter that hides every track does not by itself trigger the name
            // search.
            String composerName = path;
            //noinspection HardCodedStringLiteral
            String composerWhere = MediaStore.Audio.Media.COMPOSER + "=? AND is_music=1";
            String[] composerArgs = new String[]{composerName};
            int trackCount = 0;
            Cursor trackCursor = MusicUtils.query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{"count(distinct " + MediaStore.Audio.Media._ID + ")"},
                    composerWhere, composerArgs, null);
            if (trackCursor != null) {
                if (trackCursor.moveToFirst()) {
                    trackCount = trackCursor.getInt(0);
                }
                trackCursor.close();
            }
            if (trackCount == 0) {
                Cursor all = MusicUtils.query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        new String[]{"distinct " + MediaStore.Audio.AudioColumns.COMPOSER},
                        null, null, null);
                if (all != null) {
                    LevenshteinSimilarity similarity = new LevenshteinSimilarity();
                    DistanceMeasure measure = new DistanceMeasureAdapter(similarity);
                    double bestScore = 0.0;
                    String bestName = null;
                    while (all.moveToNext()) {
                        String composer = all.getString(0);
                        if (composer == null) continue;
                        double distance = measure.distance(composer, composerName);
                        if (distance > 0.7 && distance > bestScore) {
                            bestScore = distance;
                            bestName = composer;
                            if (distance == 1.0) break;
                        }
                    }
                    all.close();
                    // A different, closer name is saved to the cache and queried instead; the -1
                    // queryId is ignored for composers in queryTracks.
                    if (bestName != null && !bestName.equals(composerName)) {
                        composerName = bestName;
                        ArtworkCache.getInstance(context).updateEntry(favoriteId, TYPE_COMPOSER,
                                composerName, -1, composerName, -1, -1);
                        return queryTracks(context, -1, composerName, favPath, filter, sortOrder);
                    }
                }
            }
            // The stored name had tracks, or no closer name was found.
            return queryTracks(context, -1, composerName, favPath, filter, sortOrder);
        } else if (type == TYPE_SONG) {
            // Song favorites are found by their exact file path.
            Cursor cursor = MusicUtils.query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    songColumns, "_data=?", new String[]{path}, null);
            if (cursor != null && cursor.moveToFirst()) {
                long foundId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                String foundTitle = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                long foundAlbumId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
                long foundArtistId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST_ID));
                // Any change in id, title, album id or artist id triggers a cache update that
                // keeps the stored path.
                if (itemId != foundId || !this.name.equals(foundTitle)
                        || this.albumId != foundAlbumId || this.artistId != foundArtistId) {
                    ArtworkCache.getInstance(context).updateEntry(favoriteId, TYPE_SONG,
                            foundTitle, foundId, this.path, foundAlbumId, foundArtistId);
                }
            }
            // moveToFirst has already run, so a non-empty cursor is returned positioned on its
            // first row.
            return cursor;
        } else if (type == TYPE_FOLDER) {
            // Same clause shape as in queryTracks, but the folder's own path is the mandatory
            // prefix and favPath is not used, so whereArgs[0] is always that prefix and the words
            // start at 1. Example: path "/sdcard/Music/Jazz" and filter "blue" give two arguments,
            // the escaped prefix plus "/%" and the key of "blue" wrapped in %.
            StringBuilder where = new StringBuilder();
            where.append(MediaStore.Audio.Media.DATA).append(" LIKE ? ESCAPE '\\'");
            where.append(" AND ");
            where.append(MediaStore.Audio.Media.TITLE).append(" != ''");
            String[] whereArgs = null;
            if (filter != null) {
                String[] words = filter.split(" ");
                whereArgs = new String[words.length + 1];
                //noinspection HardCodedStringLiteral,StringConcatenationMissingWhitespace
                whereArgs[0] = MusicUtils.escapeLike(path) + "/%";
                Collator col = Collator.getInstance();
                col.setStrength(Collator.PRIMARY);
                for (int i = 0; i < words.length; i++) {
                    String key = MediaStore.Audio.keyFor(words[i]);
                    // The backslash is escaped first, for the same reason as in queryTracks.
                    key = key.replace("\\", "\\\\");
                    key = key.replace("%", "\\%");
                    key = key.replace("_", "\\_");
                    whereArgs[i + 1] = '%' + key + '%';
                }
                for (int j = 0; j < words.length; j++) {
                    where.append(" AND ");
                    //noinspection HardCodedStringLiteral
                    where.append(MediaStore.Audio.Media.ARTIST_KEY + "||");
                    where.append(MediaStore.Audio.Media.TITLE_KEY);
                    where.append(" LIKE ? ESCAPE '\\'");
                }
            } else {
                //noinspection HardCodedStringLiteral,StringConcatenationMissingWhitespace
                whereArgs = new String[]{MusicUtils.escapeLike(path) + "/%"};
            }
            return MusicUtils.query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    songColumns, where.toString(), whereArgs, sortOrder);
        } else if (type == TYPE_VIDEO) {
            // Videos are also found by exact path, but only the id and title are compared, and -1
            // is passed for both album and artist.
            Cursor cursor = MusicUtils.query(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    videoColumns, "_data=?", new String[]{path}, null);
            if (cursor != null && cursor.moveToFirst()) {
                long foundId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                String foundTitle = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                if (itemId != foundId || !this.name.equals(foundTitle)) {
                    ArtworkCache.getInstance(context).updateEntry(favoriteId, TYPE_VIDEO,
                            foundTitle, foundId, this.path, -1, -1);
                }
            }
            return cursor;
        } else if (type == TYPE_PLAYLIST) {
            // Non-negative ids use the regular playlist track search; negative ids identify a
            // smart playlist looked up by path and by the id narrowed to int.
            if (itemId >= 0) {
                return MusicUtils.searchPlaylistTracks(context, itemId, filter, sortOrder);
            }
            PlaylistStore store = PlaylistStore.getInstance(context);
            SmartPlaylist playlist = store.findPlaylist(path, (int) itemId);
            if (playlist != null) {
                // favPath and filter are forwarded, and null is passed as the second argument;
                // sortOrder is not used for smart playlists.
                return playlist.query(context, null, favPath, filter);
            }
        }
        // Reached for a smart playlist that was not found and for a type code with no branch.
        return null;
    }

    public Loader createLoader(Context context, String filter) {
        // The loader receives this instance itself together with the filter.
        return new NamedCursorLoader(context, this, filter);
    }

    public String getName() {
        return name;
    }
    
    public int getType() {
        return type;
    }
    
    public long getItemId() {
        return itemId;
    }
    
    public int getFavoriteId() {
        return favoriteId;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality depends only on favoriteId, so entries that differ in every other field still
        // compare equal; hashCode returns the same id to stay consistent.
        if (obj == this) return true;
        if (!(obj instanceof FavoriteItem)) return false;
        FavoriteItem other = (FavoriteItem) obj;
        return other.favoriteId == this.favoriteId;
    }

    @Override
    public int hashCode() {
        return favoriteId;
    }

    public long getAlbumId() { return albumId; }

    /**
     * Produces the format that parse reads, with a null path written as an empty field. Example:
     * favoriteId 3, album type, name "X", itemId 12, null path, albumId 12 and artistId -1 give
     * "FAV{3^-1^X^12^^12^-1}".
     */
    public String serialize() {
        return "FAV{" + favoriteId + "^" + type
                + "^" + name
                + "^" + itemId
                + "^" + (path != null ? path : "")
                + "^" + albumId
                + "^" + artistId
                + "}";
    }
}
