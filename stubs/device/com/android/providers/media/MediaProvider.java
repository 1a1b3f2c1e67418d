package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.reference.GenreTypes;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Stand-in for the device's media store: on a phone the system's media provider (another program)
 * indexes the audio and video files on the device and answers content://media/...; under
 * Robolectric nothing answers there. {@link #register(File)} sets this provider up for the
 * authority "media" over one folder, which it scans itself: audio tags are read with jaudiotagger,
 * videos are listed by name, size and type. Rows are kept in SQLite under the device's table, view
 * and column names (audio_meta, audio_genres_map, album_info, ...), so the app's own selections,
 * sort orders and subqueries run as they are. It also does the device decoder's part for
 * MediaPlayer: each file whose length it reads is registered with ShadowMediaPlayer, by path and by
 * content URI. A file is scanned again when asked, as MediaScannerConnection.scanFile asks the
 * device's provider (the call "scan_file").
 */
public class MediaProvider extends ContentProvider {

    /** Columns of audio_meta after _id; the playlist members view lists them again. */
    private static final String AUDIO_COLUMNS = "_data TEXT UNIQUE, _display_name TEXT, _size INTEGER, "
            + "mime_type TEXT, date_added INTEGER, date_modified INTEGER, title TEXT, title_key TEXT, artist TEXT, "
            + "artist_key TEXT, artist_id INTEGER, album TEXT, album_key TEXT, album_id INTEGER, album_artist TEXT, "
            + "composer TEXT, track INTEGER, year INTEGER, duration INTEGER, is_music INTEGER, is_podcast INTEGER, "
            + "is_ringtone INTEGER, is_alarm INTEGER";

    private static final String[] SCHEMA = {
        "CREATE TABLE audio_meta (_id INTEGER PRIMARY KEY, " + AUDIO_COLUMNS + ")",
        "CREATE VIEW album_info AS SELECT album_id AS _id, album, album_key, IFNULL(album_artist, artist) AS artist, "
            + "artist_key, COUNT(*) AS numsongs, MIN(year) AS minyear, MAX(year) AS maxyear "
            + "FROM audio_meta WHERE is_music=1 GROUP BY album_id",
        "CREATE VIEW artist_info AS SELECT artist_id AS _id, artist, artist_key, COUNT(DISTINCT album_id) AS "
            + "number_of_albums, COUNT(*) AS number_of_tracks FROM audio_meta WHERE is_music=1 GROUP BY artist_id",
        "CREATE TABLE audio_genres (_id INTEGER PRIMARY KEY, name TEXT UNIQUE)",
        "CREATE TABLE audio_genres_map (_id INTEGER PRIMARY KEY, audio_id INTEGER, genre_id INTEGER)",
        "CREATE VIEW audio_genres_members AS SELECT audio_meta.*, audio_id, genre_id "
            + "FROM audio_meta JOIN audio_genres_map ON audio_meta._id=audio_id",
        "CREATE TABLE audio_playlists (_id INTEGER PRIMARY KEY, name TEXT, _data TEXT, date_added INTEGER, "
            + "date_modified INTEGER)",
        "CREATE TABLE audio_playlists_map (_id INTEGER PRIMARY KEY, audio_id INTEGER, playlist_id INTEGER, "
            + "play_order INTEGER)",
        "CREATE VIEW audio_playlists_members AS SELECT audio_playlists_map._id AS _id, audio_id, playlist_id, "
            + "play_order, " + AUDIO_COLUMNS.replaceAll(" [A-Z]+( UNIQUE)?", "")
            + " FROM audio_playlists_map JOIN audio_meta ON audio_meta._id=audio_id",
        // A track that goes leaves its genres and playlists, and a genre left empty goes too.
        "CREATE TRIGGER audio_meta_cleanup DELETE ON audio_meta BEGIN "
            + "DELETE FROM audio_genres_map WHERE audio_id=old._id; "
            + "DELETE FROM audio_playlists_map WHERE audio_id=old._id; "
            + "DELETE FROM audio_genres WHERE _id NOT IN (SELECT genre_id FROM audio_genres_map); END",
        "CREATE TRIGGER audio_playlists_cleanup DELETE ON audio_playlists BEGIN "
            + "DELETE FROM audio_playlists_map WHERE playlist_id=old._id; END",
        // The search list: artists, then albums, then tracks; data1 and data2 are an artist's album
        // and track counts, match holds the keys the search words are looked for in.
        "CREATE VIEW search AS SELECT _id, 'artist' AS mime_type, artist, NULL AS album, NULL AS title, "
            + "number_of_albums AS data1, number_of_tracks AS data2, artist_key AS match "
            + "FROM artist_info WHERE artist != '<unknown>' "
            + "UNION ALL SELECT _id, 'album', artist, album, NULL, NULL, NULL, artist_key || ' ' || album_key "
            + "FROM album_info WHERE album != '<unknown>' "
            + "UNION ALL SELECT _id, mime_type, artist, album, title, NULL, NULL, "
            + "artist_key || ' ' || album_key || ' ' || title_key FROM audio_meta WHERE title != ''",
        "CREATE TABLE video (_id INTEGER PRIMARY KEY, _data TEXT UNIQUE, _display_name TEXT, title TEXT, "
            + "_size INTEGER, mime_type TEXT, date_added INTEGER, date_modified INTEGER, duration INTEGER, "
            + "artist TEXT, album TEXT, resolution TEXT, language TEXT, bookmark INTEGER)",
        "CREATE TABLE fs_id (fsid INTEGER)",
    };

    /**
     * Each path under content://media/VOLUME/ it answers: the table or view read, the table written
     * (null: none) and the rows the path picks, its ids (segments 3 and 5) taking the ?s in turn.
     */
    private static final String[][] PATHS = {
        {"audio/media", "audio_meta", "audio_meta", null},
        {"audio/media/#", "audio_meta", "audio_meta", "_id=?"},
        {"audio/albums", "album_info", null, null},
        {"audio/albums/#", "album_info", null, "_id=?"},
        {"audio/artists", "artist_info", null, null},
        {"audio/artists/#", "artist_info", null, "_id=?"},
        {"audio/artists/#/albums", "album_info", null, "_id IN (SELECT album_id FROM audio_meta WHERE artist_id=?)"},
        {"audio/genres", "audio_genres", null, null},
        {"audio/genres/#", "audio_genres", null, "_id=?"},
        {"audio/genres/#/members", "audio_genres_members", null, "genre_id=?"},
        {"audio/playlists", "audio_playlists", "audio_playlists", null},
        {"audio/playlists/#", "audio_playlists", "audio_playlists", "_id=?"},
        {"audio/playlists/#/members", "audio_playlists_members", "audio_playlists_map", "playlist_id=?"},
        {"audio/playlists/#/members/#", "audio_playlists_members", "audio_playlists_map", "playlist_id=? AND _id=?"},
        {"audio/search/fancy", "search", null, null},
        {"audio/search/fancy/*", "search", null, null},
        {"video/media", "video", "video", null},
        {"video/media/#", "video", "video", "_id=?"},
        {"fs_id", "fs_id", null, null},
    };
    private static final int PLAYLISTS = 10, MEMBERS = 12, MEMBER = 13, SEARCH_WORDS = 15;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    private static final Map<String, String> MIME_TYPES = new HashMap<>();

    static {
        for (int i = 0; i < PATHS.length; i++) {
            MATCHER.addURI(MediaStore.AUTHORITY, "*/" + PATHS[i][0], i);
        }
        String[] types = {"mp3", "audio/mpeg", "m4a", "audio/mp4", "ogg", "audio/ogg", "flac", "audio/flac",
            "wav", "audio/x-wav", "wma", "audio/x-ms-wma", "aif", "audio/x-aiff", "aiff", "audio/x-aiff",
            "mp4", "video/mp4", "m4v", "video/mp4", "3gp", "video/3gpp", "webm", "video/webm",
            "mkv", "video/x-matroska", "avi", "video/avi", "mov", "video/quicktime", "wmv", "video/x-ms-wmv"};
        for (int i = 0; i < types.length; i += 2) {
            MIME_TYPES.put(types[i], types[i + 1]);
        }
        Logger.getLogger("org.jaudiotagger").setLevel(Level.OFF);
    }

    private SQLiteDatabase db;
    private final Map<String, Long> artistIds = new HashMap<>(), albumIds = new HashMap<>();

    /**
     * Sets the provider up under Robolectric for the authority "media", as the device has it, and
     * scans the folder (subfolders included) into it.
     */
    public static void register(File musicFolder) {
        MediaProvider provider = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        ContentValues volume = new ContentValues();
        volume.put("fsid", musicFolder.getAbsolutePath().hashCode());
        provider.db.insert("fs_id", null, volume);
        provider.scan(musicFolder);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String sql : SCHEMA) {
            db.execSQL(sql);
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int code = MATCHER.match(uri);
        if (code < 0) {
            return null;
        }
        List<String> args = new ArrayList<>();
        StringBuilder where = scope(uri, code, args);
        if (code == SEARCH_WORDS) {
            for (String word : uri.getLastPathSegment().trim().split("\\s+")) {
                if (!word.isEmpty()) {
                    and(where, "match LIKE ? ESCAPE '\\'");
                    args.add("%" + MediaStore.Audio.keyFor(word).replace("\\", "\\\\").replace("%", "\\%")
                            .replace("_", "\\_") + "%");
                }
            }
        }
        and(where, selection);
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        Cursor c = db.query(PATHS[code][1], projection, where.length() == 0 ? null : where.toString(),
                args.toArray(new String[0]), null, null, sortOrder, uri.getQueryParameter("limit"));
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /** Creates a playlist, or adds a track (audio_id, play_order) to one. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int code = MATCHER.match(uri);
        ContentValues row = new ContentValues(values);
        if (code == PLAYLISTS) {
            long now = System.currentTimeMillis() / 1000;
            row.put("date_added", now);
            row.put("date_modified", now);
        } else if (code == MEMBERS) {
            row.put("playlist_id", Long.parseLong(uri.getPathSegments().get(3)));
        } else {
            return null;
        }
        long id = db.insert(PATHS[code][2], null, row);
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    /**
     * Renames playlists, sets play orders and bookmarks. A member URI with move=true, the form
     * MediaStore.Audio.Playlists.Members.moveItem sends, moves the member at position (last segment)
     * to position play_order, the others closing up, and numbers the playlist's play orders 0, 1, ...
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int code = MATCHER.match(uri);
        if (code < 0 || PATHS[code][2] == null) {
            return 0;
        }
        int count;
        if (code == MEMBER && "true".equals(uri.getQueryParameter("move"))) {
            count = move(uri.getPathSegments().get(3), Integer.parseInt(uri.getPathSegments().get(5)),
                    values.getAsInteger("play_order"));
        } else {
            List<String> args = new ArrayList<>();
            StringBuilder where = and(scope(uri, code, args), selection);
            if (selectionArgs != null) {
                args.addAll(Arrays.asList(selectionArgs));
            }
            count = db.update(PATHS[code][2], values, where.length() == 0 ? null : where.toString(),
                    args.toArray(new String[0]));
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    private int move(String playlistId, int from, int to) {
        List<Long> members = new ArrayList<>();
        try (Cursor c = db.query("audio_playlists_map", new String[] {"_id"}, "playlist_id=?",
                new String[] {playlistId}, null, null, "play_order, _id")) {
            while (c.moveToNext()) {
                members.add(c.getLong(0));
            }
        }
        if (from < 0 || from >= members.size() || to < 0 || to >= members.size()) {
            return 0;
        }
        members.add(to, members.remove(from));
        ContentValues order = new ContentValues();
        for (int i = 0; i < members.size(); i++) {
            order.put("play_order", i);
            db.update("audio_playlists_map", order, "_id=?", new String[] {String.valueOf(members.get(i))});
        }
        return 1;
    }

    /** Deletes tracks, videos, playlists or playlist members; the files stay. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int code = MATCHER.match(uri);
        if (code < 0 || PATHS[code][2] == null) {
            return 0;
        }
        List<String> args = new ArrayList<>();
        StringBuilder where = and(scope(uri, code, args), selection);
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        int count = db.delete(PATHS[code][2], where.length() == 0 ? null : where.toString(),
                args.toArray(new String[0]));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * "scan_file" (arg: the path) reads the file's tags again into its row, which keeps its id, or
     * into a new row when it has none; the answer holds the file's content URI, as on the device.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"scan_file".equals(method)) {
            return null;
        }
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, scanFile(new File(arg)));
        return out;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** The rows the path picks, its ids added to args. */
    private static StringBuilder scope(Uri uri, int code, List<String> args) {
        String scope = PATHS[code][3];
        if (scope == null) {
            return new StringBuilder();
        }
        List<String> segments = uri.getPathSegments();
        for (int i = 0, at = scope.indexOf('?'); at >= 0; i++, at = scope.indexOf('?', at + 1)) {
            args.add(segments.get(3 + 2 * i));
        }
        return new StringBuilder(scope);
    }

    private static StringBuilder and(StringBuilder where, String clause) {
        if (clause != null && !clause.isEmpty()) {
            where.append(where.length() == 0 ? "(" : " AND (").append(clause).append(')');
        }
        return where;
    }

    private void scan(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                scan(file);
            } else {
                scanFile(file);
            }
        }
    }

    private Uri scanFile(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String mime = dot < 0 ? null : MIME_TYPES.get(name.substring(dot + 1).toLowerCase(Locale.ROOT));
        if (mime == null) {
            return null;
        }
        String path = file.getAbsolutePath();
        ContentValues row = new ContentValues();
        String table = mime.startsWith("audio/") ? "audio_meta" : "video";
        long id;
        try (Cursor known = db.query(table, new String[] {"_id"}, "_data=?", new String[] {path}, null, null, null)) {
            id = known.moveToFirst() ? known.getLong(0) : -1;
        }
        row.put("_data", path);
        row.put("_display_name", name);
        row.put("_size", file.length());
        row.put("mime_type", mime);
        row.put("date_added", System.currentTimeMillis() / 1000);
        row.put("date_modified", file.lastModified() / 1000);
        AudioFile audio = null;
        try {
            audio = AudioFileIO.read(file);
        } catch (Exception e) {
            // a file jaudiotagger cannot read is listed by name, with no tags or length
        }
        Integer duration = audio == null ? null : (int) Math.round(audio.getAudioHeader().getPreciseTrackLength() * 1000);
        row.put("duration", duration);
        Tag tag = audio == null ? null : audio.getTag();
        String title = tag(tag, FieldKey.TITLE);
        row.put("title", title != null ? title : name.substring(0, dot));
        Uri base = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String genre = null;
        if (mime.startsWith("audio/")) {
            base = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            String artist = tag(tag, FieldKey.ARTIST), album = tag(tag, FieldKey.ALBUM);
            String albumArtist = tag(tag, FieldKey.ALBUM_ARTIST);
            genre = tag(tag, FieldKey.GENRE);
            artist = artist != null ? artist : MediaStore.UNKNOWN_STRING;
            album = album != null ? album : MediaStore.UNKNOWN_STRING;
            row.put("title_key", MediaStore.Audio.keyFor(row.getAsString("title")));
            row.put("artist", artist);
            row.put("artist_key", MediaStore.Audio.keyFor(artist));
            row.put("artist_id", id(artistIds, MediaStore.Audio.keyFor(artist)));
            row.put("album", album);
            row.put("album_key", MediaStore.Audio.keyFor(album));
            // as on the device, an album is told apart by its album artist, or else by its folder
            row.put("album_id", id(albumIds, MediaStore.Audio.keyFor(album) + "\n"
                    + (albumArtist != null ? MediaStore.Audio.keyFor(albumArtist) : file.getParent())));
            row.put("album_artist", albumArtist);
            row.put("composer", tag(tag, FieldKey.COMPOSER));
            row.put("track", number(tag(tag, FieldKey.DISC_NO)) * 1000 + number(tag(tag, FieldKey.TRACK)));
            int year = number(tag(tag, FieldKey.YEAR));
            row.put("year", year == 0 ? null : year);
            boolean podcast = path.toLowerCase(Locale.ROOT).contains("/podcasts/");
            row.put("is_podcast", podcast ? 1 : 0);
            row.put("is_music", podcast || path.matches("(?i).*/(ringtones|notifications|alarms)/.*") ? 0 : 1);
        }
        if (id < 0) {
            id = db.insert(table, null, row);
        } else {
            // a file scanned again keeps its row and its playlists; its genres are read again
            db.update(table, row, "_id=?", new String[] {String.valueOf(id)});
            if (table.equals("audio_meta")) {
                db.delete("audio_genres_map", "audio_id=?", new String[] {String.valueOf(id)});
            }
        }
        if (genre != null) {
            if (genre.matches("\\(?\\d+\\)?")) {
                genre = GenreTypes.getInstanceOf().getValueForId(number(genre));
            }
            ContentValues g = new ContentValues();
            g.put("name", genre);
            db.insertWithOnConflict("audio_genres", null, g, SQLiteDatabase.CONFLICT_IGNORE);
            ContentValues member = new ContentValues();
            member.put("audio_id", id);
            member.put("genre_id", DatabaseUtils.longForQuery(db, "SELECT _id FROM audio_genres WHERE name=?",
                    new String[] {genre}));
            db.insert("audio_genres_map", null, member);
        }
        // a genre the file was the last of goes, as when a track goes
        db.delete("audio_genres", "_id NOT IN (SELECT genre_id FROM audio_genres_map)", null);
        Uri uri = ContentUris.withAppendedId(base, id);
        play(path, uri, duration);
        return uri;
    }

    /** The device decoder's part: MediaPlayer opens the file, by path or by content URI, with its length. */
    private void play(String path, Uri uri, Integer duration) {
        if (duration != null) {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(duration, 0);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), info);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(getContext(), uri), info);
        }
    }

    private static long id(Map<String, Long> ids, String key) {
        Long id = ids.get(key);
        if (id == null) {
            ids.put(key, id = ids.size() + 1L);
        }
        return id;
    }

    /** The tag's value, or null when it is empty or the tag's format has no such field. */
    private static String tag(Tag tag, FieldKey key) {
        try {
            String value = tag == null ? null : tag.getFirst(key).trim();
            return value == null || value.isEmpty() ? null : value;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The first number in the text ("3/12" gives 3, "2019-05-01" 2019), or 0. */
    private static int number(String text) {
        String digits = text == null ? "" : text.replaceFirst("^\\D*(\\d*).*$", "$1");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
