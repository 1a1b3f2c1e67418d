/*
 * Turns a media-search intent into an array of track ids and binds to the playback service, or
 * opens the matching browser screen with a toast when nothing matches. Each focus type (genre,
 * artist, album, track, playlist) first queries by its own extra. If that finds nothing, it
 * retries with the general search query, provided the query is non-empty and differs from the
 * extra. Found ids are stored in trackIds before the bind. The activity shows no window, finishes
 * at once unless a bind was made, and releases the bind in onDestroy.
 */
package com.lorvirel.playerprp.track;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.lorvirel.playerprp.BrowsingActivity;
import com.lorvirel.playerprp.ContextHolder;
import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.settings.PlayerProSettings;
import com.lorvirel.playerprp.utils.LocaleHelper;

/**
 * Handles media search intents: resolves the requested genre, artist, album,
 * track or playlist to track ids and binds to the playback service, or falls
 * back to the matching browser.
 */
public class QueryBrowserActivity extends Activity {

    /**
     * Created in the constructor with a reference to this activity. The same connection object is
     * passed to every bind in onCreate.
     */
    private ServiceConnection serviceConnection;
    /**
     * Set just before binding from the genre, artist, album, track or playlist branches. It stays
     * null when the search goes to a browser screen or when an empty query binds without a lookup.
     */
    long [] trackIds;
    /**
     * Non-null only after a bind. It decides both whether onCreate finishes the activity and
     * whether onDestroy unbinds.
     */
    private ContextHolder serviceToken;

    public QueryBrowserActivity() {
        this.serviceConnection = new QueryServiceConnection(this);
    }

    // Attach context when it's created
    @Override
    protected void attachBaseContext(Context newBase) {
        // The wrapped context from LocaleHelper becomes the base context before any resource
        // lookup, so later getString calls, including those for toasts, go through it.
        super.attachBaseContext(LocaleHelper.applyLanguage(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // No title and a 0-by-0 window keep this routing activity from showing anything while it
        // queries and binds.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setLayout(0, 0);

        Intent intent = getIntent();
        String action = intent.getAction();
        
        // Only the two media-search actions are handled. Any other action skips all of this,
        // leaves serviceToken null, and the activity finishes.
        if (MediaStore.INTENT_ACTION_MEDIA_SEARCH.equals(action) || MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH.equals(action)) {
        
            String focus = intent.getStringExtra(MediaStore.EXTRA_MEDIA_FOCUS);
            if (focus == null) {
                // A missing focus is treated as the generic item type, so the request is handled
                // as an unspecific search.
                focus = "vnd.android.cursor.item/*";
            }
            String searchquery = intent.getStringExtra(SearchManager.QUERY);

            String album = intent.getStringExtra("android.intent.extra.album");
            String artist = intent.getStringExtra("android.intent.extra.artist");
            String genre = intent.getStringExtra("android.intent.extra.genre");
            String playlist = intent.getStringExtra("android.intent.extra.playlist");
            String title = intent.getStringExtra("android.intent.extra.title");

            Log.i("QueryBrowserActivity", "Media focus: " + focus + ", Search query: " + searchquery + ", album=" + album + ", artist=" + artist + ", genre=" + genre + ", playlist=" + playlist + ", title=" + title);

            PlayerProSettings settings = PlayerProSettings.forContext(this);
            String musicFolderBasePath = null;
            // With the music-folder option on, its path is passed to every query below. Otherwise
            // each query receives null.
            if (settings.isMusicFolderActivation()) {
                musicFolderBasePath = settings.getMusicFolder();
            }
            
            if (focus.compareTo("vnd.android.cursor.item/*") == 0) {
                // No specific focus: an empty query just binds to the service,
                // otherwise the search results are shown.
                if (TextUtils.isEmpty(searchquery)) {
                    // No lookup runs here, so trackIds stays null, but the bind still sets
                    // serviceToken and keeps the activity open.
                    serviceToken = MusicUtils.bindToService(this, serviceConnection);
                } else {
                    Intent i = new Intent();
                    i.setClass(this, BrowsingActivity.class);
                    i.putExtra("browser", "search");
                    i.putExtra("filter", searchquery);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // serviceToken stays null on this path, so the activity finishes right after
                    // starting the search browser.
                    startActivity(i);
                }
            } else if (focus.compareTo(MediaStore.Audio.Genres.ENTRY_CONTENT_TYPE) == 0) {
                // It's a search for a specific genre.
                Cursor c = null;
                // Example: with genre extra "Jazz" and query "jazz", the genre lookup runs first.
                // If it finds nothing, "jazz" differs from "Jazz" under equals, so the retry runs.
                // With the query also "Jazz", the retry is skipped.
                if (genre != null && !genre.isEmpty()) {
                    c = MusicUtils.buildGenreQuery(musicFolderBasePath, genre).query(this);
                }
                if (c == null || c.getCount() == 0) {
                    if (c != null) {
                        // The empty cursor is closed before c is reassigned; otherwise it would be
                        // lost unclosed.
                        c.close();
                        c = null;
                    }
                    if (searchquery != null && !searchquery.isEmpty() && !searchquery.equals(genre)) {
                        c = MusicUtils.buildGenreQuery(musicFolderBasePath, searchquery).query(this);
                    }
                }
                long[] genres = null;
                // moveToFirst also covers a retry that returned no rows. In that case genres stays
                // null and the browser path is taken.
                if (c != null && c.moveToFirst()) {
                    int ntracks = c.getCount();
                    int idColIdx = c.getColumnIndexOrThrow(MediaStore.Audio.Genres._ID);
                    long[] genreIds = new long[ntracks];
                    // Reads every row's id in order, advancing the cursor after each read. The
                    // array length equals the row count.
                    for (int i=0; i<ntracks; i++) {
                        genreIds[i] = c.getLong(idColIdx);
                        c.moveToNext();
                    }
                    // One matching genre uses the single-id lookup, while several use the multi-id
                    // lookup. For example, two matching genres give one combined track array.
                    if (ntracks == 1) {
                        genres = MusicUtils.getTrackIdsForGenre(this, genreIds[0], musicFolderBasePath);
                    } else {
                        genres = MusicUtils.getTrackIdsForGenres(this, genreIds, musicFolderBasePath);
                    }
                }
                // Null or empty means no playable tracks. The genre browser opens with a toast
                // that names the genre extra when it is non-empty, or a generic empty message
                // otherwise.
                if (genres == null || genres.length <= 0) {
                    Intent i = new Intent();
                    i.setClass(this, BrowsingActivity.class);
                    i.putExtra("browser", "genre");
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    showToast(genre, R.string.empty_results, R.string.empty_genres);
                } else {
                    trackIds = genres;
                    serviceToken = MusicUtils.bindToService(this, serviceConnection);
                }
                // The cursor is closed on both outcomes, only after its ids have been read.
                if (c != null) {
                    c.close();
                }
                
            } else if (focus.compareTo(MediaStore.Audio.Artists.ENTRY_CONTENT_TYPE) == 0) {
                // It's a search for a specific artist.
                Cursor c = null;
                if (artist != null && !artist.isEmpty()) {
                    // The artist extra is tried first. As with genres, the search query is used
                    // only when this finds nothing and the query differs.
                    c = MusicUtils.queryArtists(this, settings, null, artist, musicFolderBasePath);
                }
                if (c == null || c.getCount() == 0) {
                    if (c != null) {
                        c.close();
                        c = null;
                    }
                    if (searchquery != null && !searchquery.isEmpty() && !searchquery.equals(artist)) {
                        c = MusicUtils.queryArtists(this, settings, null, searchquery, musicFolderBasePath);
                    }
                }
                long[] artists = null;
                if (c != null && c.moveToFirst()) {
                    int ntracks = c.getCount();
                    int idColIdx = c.getColumnIndexOrThrow(MediaStore.Audio.Artists._ID);
                    long[] artistIds = new long[ntracks];
                    for (int i=0; i<ntracks; i++) {
                        artistIds[i] = c.getLong(idColIdx);
                        c.moveToNext();
                    }
                    if (ntracks == 1) {
                        artists = MusicUtils.getTrackIdsForArtist(this, artistIds[0], musicFolderBasePath);
                    } else {
                        artists = MusicUtils.getTrackIdsForArtists(this, artistIds, musicFolderBasePath);
                    }
                }
                // The toast names the artist extra even when the matches came from the search
                // query retry.
                if (artists == null || artists.length <= 0) {
                    Intent i = new Intent();
                    i.setClass(this, BrowsingActivity.class);
                    i.putExtra("browser", "artist");
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    showToast(artist, R.string.empty_results, R.string.empty_artists);
                } else {
                    trackIds = artists;
                    serviceToken = MusicUtils.bindToService(this, serviceConnection);
                }
                if (c != null) {
                    c.close();
                }
                
            } else if (focus.compareTo(MediaStore.Audio.Albums.ENTRY_CONTENT_TYPE) == 0) {
                // It's a search for a specific album.
                if (album != null && artist != null) {
                    // Album and artist are joined into one filter string. For example, album
                    // "Blue" and artist "Miles" give "Blue Miles", and album "Blue" alone gives
                    // "Blue". With only an artist, the artist string is used unchanged.
                    artist = album + " " + artist;
                } else if (album != null) {
                    artist = album;
                }
                Cursor c = null;
                // trim makes a whitespace-only filter count as empty, so no first query runs.
                if (artist != null && !artist.trim().isEmpty()) {
                    c = MusicUtils.buildAlbumQuery(settings, null, null, musicFolderBasePath, artist).query(this);
                }
                if (c == null || c.getCount() == 0) {
                    if (c != null) {
                        c.close();
                        c = null;
                    }
                    // The retry is skipped when the search query equals the combined filter
                    // string, not just the album extra.
                    if (searchquery != null && !searchquery.isEmpty() && !searchquery.equals(artist)) {
                        c = MusicUtils.buildAlbumQuery(settings, null, null, musicFolderBasePath, searchquery).query(this);
                    }
                }
                long[] albums = null;
                if (c != null && c.moveToFirst()) {
                    int ntracks = c.getCount();
                    int idColIdx = c.getColumnIndexOrThrow(MediaStore.Audio.Albums._ID);
                    long[] albumIds = new long[ntracks];
                    for (int i=0; i<ntracks; i++) {
                        albumIds[i] = c.getLong(idColIdx);
                        c.moveToNext();
                    }
                    if (ntracks == 1) {
                        // The two null arguments are passed the same way in the single and
                        // multi-album lookups.
                        albums = MusicUtils.getTrackIdsForAlbum(this, albumIds[0], null, null, musicFolderBasePath);
                    } else {
                        albums = MusicUtils.getTrackIdsForAlbums(this, albumIds, null, null, musicFolderBasePath);
                    }
                }
                if (albums == null || albums.length <= 0) {
                    Intent i = new Intent();
                    i.setClass(this, BrowsingActivity.class);
                    i.putExtra("browser", "album");
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    // The toast names the album extra alone, not the combined album-and-artist
                    // string used for the query.
                    showToast(album, R.string.empty_results, R.string.empty_albums);
                } else {
                    trackIds = albums;
                    serviceToken = MusicUtils.bindToService(this, serviceConnection);
                }
                if (c != null) {
                    c.close();
                }
                
            } else if (focus.compareTo(MediaStore.Audio.Media.ENTRY_CONTENT_TYPE) == 0) {
                // It's a search for a specific song.
                Cursor c = null;
                if (title != null && !title.isEmpty()) {
                    c = MusicUtils.queryTracks(this, settings, null, null, null, null, null, title, musicFolderBasePath);
                }
                if (c == null || c.getCount() == 0) {
                    if (c != null) {
                        c.close();
                        c = null;
                    }
                    if (searchquery != null && !searchquery.isEmpty() && !searchquery.equals(title)) {
                        c = MusicUtils.queryTracks(this, settings, null, null, null, null, null, searchquery, musicFolderBasePath);
                    }
                }
                long[] songs = null;
                // The whole cursor is handed to getIdsFromCursor rather than walked here, so only
                // the row count is checked.
                if (c != null && c.getCount() > 0) {
                    songs = MusicUtils.getIdsFromCursor(c);
                }
                if (songs == null || songs.length <= 0) {
                    Intent i = new Intent();
                    i.setClass(this, BrowsingActivity.class);
                    i.putExtra("browser", "tracklist");
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    showToast(title, R.string.empty_results, R.string.empty_tracks);
                } else {
                    trackIds = songs;
                    serviceToken = MusicUtils.bindToService(this, serviceConnection);
                }
                if (c != null) {
                    c.close();
                }
                
            } else if (focus.compareTo(MediaStore.Audio.Playlists.ENTRY_CONTENT_TYPE) == 0) {
                // This is for a specific playlist
                Cursor c = null;
                if (playlist != null && !playlist.isEmpty()) {
                    c = MusicUtils.queryPlaylists(this, settings, playlist, false);
                }
                if (c == null || c.getCount() == 0) {
                    if (c != null) {
                        c.close();
                        c = null;
                    }
                    if (searchquery != null && !searchquery.isEmpty() && !searchquery.equals(playlist)) {
                        c = MusicUtils.queryPlaylists(this, settings, searchquery, false);
                    }
                }
                long[] playlists = null;
                // Only the first matching playlist row is used, even when the query matches
                // several playlists.
                if (c != null && c.moveToFirst()) {
                    int n = c.getColumnIndexOrThrow(MediaStore.Audio.Playlists._ID);
                    long id = c.getLong(n);
                    playlists = MusicUtils.getTrackIdsForPlaylist(this, id, musicFolderBasePath);
                }
                if (playlists == null || playlists.length <= 0) {
                    Intent i = new Intent();
                    i.setClass(this, BrowsingActivity.class);
                    i.putExtra("browser", "playlist");
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    showToast(playlist, R.string.empty_results, R.string.empty_playlists);
                } else {
                    trackIds = playlists;
                    serviceToken = MusicUtils.bindToService(this, serviceConnection);
                }
                if (c != null) {
                    c.close();
                }
                
            } else {
                // Unknown focus, just bring up the search results.
                Intent i = new Intent();
                i.setClass(this, BrowsingActivity.class);
                i.putExtra("browser", "search");
                i.putExtra("filter", searchquery);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        }

        // Finish now unless we need to keep this activity open in order
        // to bind to the service.
        if (serviceToken == null) {
            finish();
        }
    }
    
    /**
     * With a non-empty search value, the first string resource is used as a format pattern filled
     * with that value, so "Rock" would be inserted where the pattern places its argument. With a
     * null or empty value, the plain empty-list message is shown. The toast is always long.
     */
    private void showToast(String searchField, int emptySearchId, int emptyId) {
        String fmt;
        if (searchField != null && !searchField.isEmpty()) {
            fmt = getString(emptySearchId);
            fmt = String.format(fmt, searchField);
        } else {
            fmt = getString(emptyId);
        }
        Toast.makeText(this, fmt, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDestroy() {
        // Unbinds only when onCreate made a bind, which matches the rule that kept the activity
        // open.
        if (serviceToken != null) {
            MusicUtils.unbindFromService(serviceToken);
        }
        super.onDestroy();
    }
}
