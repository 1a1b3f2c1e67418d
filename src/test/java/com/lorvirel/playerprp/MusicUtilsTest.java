/*
 * Checks static helpers of MusicUtils one by one: duration text, library queries and their sort
 * orders, sort menu ticks, id extraction from cursors, common folders and tag-edit toasts. The
 * library test registers the test music folder with MediaProvider, builds a playlist through the
 * content resolver and queues an album on a real service set into MusicUtils.service. Sort tests
 * write the same preference keys the helpers read, through PlayerProSettings.forContext or the
 * default preferences.
 */
package com.lorvirel.playerprp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.database.MatrixCursor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.SubMenu;
import android.view.View;
import android.widget.PopupMenu;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import com.android.providers.media.MediaProvider;
import com.lorvirel.playerprp.settings.PlayerProSettings;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MusicUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void durationsShowHoursOnlyFromOneHourOn() {
        // Input is in seconds: 65 gives 1:05 and 3723 gives 1:02:03 (one hour, two minutes, three
        // seconds); 90009 gives 25:00:09, so hours go past 24 without rolling over.
        assertEquals("0:00", MusicUtils.formatDuration(context, 0));
        assertEquals("1:05", MusicUtils.formatDuration(context, 65));
        assertEquals("59:59", MusicUtils.formatDuration(context, 3599));
        assertEquals("1:00:00", MusicUtils.formatDuration(context, 3600));
        assertEquals("1:02:03", MusicUtils.formatDuration(context, 3723));
        assertEquals("25:00:09", MusicUtils.formatDuration(context, 90009));
    }

    /**
     * Returns the _id of the first row whose column equals value; the names used here each match
     * one row.
     */
    private long idOf(Uri uri, String column, String value) {
        Cursor c = context.getContentResolver().query(uri, new String[] {"_id"}, column + "=?", new String[] {value}, null);
        c.moveToFirst();
        long id = c.getLong(0);
        c.close();
        return id;
    }

    @Test
    public void albumAndPlaylistTracksComeFromTheLibraryAndPlayAllQueuesThem() throws Exception {
        MediaProvider.register(new File("src/test/resources/music"));
        long album = idOf(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, MediaStore.Audio.Albums.ALBUM, "First Steps");
        long[] albumTracks = MusicUtils.getTrackIdsForAlbum(context, album, null, null, null);
        assertEquals(2, albumTracks.length);
        long morning = idOf(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.TITLE, "Morning Light");
        long copper = idOf(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.TITLE, "Copper Road");

        ContentValues name = new ContentValues();
        name.put(MediaStore.Audio.Playlists.NAME, "Road trip");
        Uri playlist = context.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, name);
        long playlistId = Long.parseLong(playlist.getLastPathSegment());
        // addToPlaylist appends and keeps duplicates: after {morning} and then {copper, morning},
        // the playlist reads morning, copper, morning.
        MusicUtils.addToPlaylist(context, new long[] {morning}, playlistId);
        MusicUtils.addToPlaylist(context, new long[] {copper, morning}, playlistId);
        assertArrayEquals(new long[] {morning, copper, morning},
                MusicUtils.getSongListForPlaylist(context, playlistId, null));
        assertArrayEquals(new long[] {morning, copper, morning}, MusicUtils.getSongListForPlaylistName(context, "Road trip"));

        ServiceController<MediaPlaybackService> playback = Robolectric.buildService(MediaPlaybackService.class).create();
        // service is a static field, so it is set to null again at the end to keep later tests
        // from seeing this test's service.
        MusicUtils.service = MediaPlaybackServiceStub.asInterface(playback.get().onBind(new Intent()));
        // The whole album is queued and playback starts at index 1.
        MusicUtils.playAll(context, albumTracks, 1);
        assertArrayEquals(albumTracks, MusicUtils.service.getQueue());
        assertEquals(albumTracks[1], MusicUtils.getCurrentTrackId());
        assertTrue(MusicUtils.service.isPlaying());
        MusicUtils.service = null;
        playback.destroy();
    }

    @Test
    public void albumQueryFollowsTheBrowserSortAndFilters() {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("sorting_artist_albums", "sorting_year")
                .putBoolean("sorting_artist_albums_r", true).commit();
        // Artist id "7" and the folder "/music" fill the first two arguments; the text "deep
        // rock" adds one LIKE clause for each of its two words.
        QueryParams q = MusicUtils.buildAlbumQuery(PlayerProSettings.forContext(context), "7", null,
                "/music", "deep  rock");
        // sorting_year maps to maxyear; with the reverse flag set, both the column and its
        // album_key tiebreaker get DESC.
        assertEquals("maxyear DESC, album_key DESC", q.sortOrder);
        assertEquals("_id IN (SELECT album_id FROM audio_meta WHERE is_music=1 AND artist_id=? AND _data LIKE ? ESCAPE '\\')"
                + " AND artist_key||album_key LIKE ? ESCAPE '\\' AND artist_key||album_key LIKE ? ESCAPE '\\'",
                q.selection);
        assertEquals("7", q.selectionArgs[0]);
        // The folder gets "/%" appended, so only files inside /music match, not a sibling such as
        // /musical.
        assertEquals("/music/%", q.selectionArgs[1]);
        // One clause a word, however many spaces stand between the words.
        assertEquals("%" + MediaStore.Audio.keyFor("rock") + "%", q.selectionArgs[3]);
        assertEquals(4, q.selectionArgs.length);

        // Without artist, genre or folder every album is listed, by name.
        QueryParams all = MusicUtils.buildAlbumQuery(PlayerProSettings.forContext(context), null, null, null, null);
        assertNull(all.selection);
        assertEquals("album_key", all.sortOrder);
    }

    @Test
    public void trackSortsKeepTheirTiebreakersAndReverseEveryColumn() {
        // The third argument is a default key: it is absent when the chosen sort brings its own
        // tiebreakers, appended after number_of_tracks, and used alone for an unknown sort name.
        assertEquals("artist_key, album_key, track", MusicUtils.getSortOrder("sorting_artist", false, "title_key"));
        assertEquals("track DESC, title_key DESC", MusicUtils.getSortOrder("sorting_tracknum", true, "title_key"));
        assertEquals("number_of_tracks, artist_key", MusicUtils.getSortOrder("sorting_numsongs", false, "artist_key"));
        assertEquals("title_key", MusicUtils.getSortOrder("no_such_sort", false, "title_key"));
    }

    @Test
    public void sortMenuTicksTheSavedSort() {
        // Genre "3" makes buildArtistSortMenu read the sorting_genre_artists keys set here, as the
        // ticked items 60 and 67 show.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("sorting_genre_artists", "sorting_numalbums")
                .putBoolean("sorting_genre_artists_r", true).commit();
        Menu menu = new PopupMenu(context, new View(context)).getMenu();
        SubMenu sub = menu.addSubMenu(2, 56, 204, "Sort");
        MusicUtils.buildArtistSortMenu(sub, context, PlayerProSettings.forContext(context), "3");
        assertFalse(sub.findItem(57).isChecked());
        assertTrue(sub.findItem(60).isChecked());
        assertTrue(sub.findItem(67).isChecked());
        // Outside a genre the artist browser has its own setting, here unset.
        SubMenu plain = menu.addSubMenu(2, 55, 205, "Sort");
        MusicUtils.buildArtistSortMenu(plain, context, PlayerProSettings.forContext(context), null);
        assertTrue(plain.findItem(57).isChecked());
        assertFalse(plain.findItem(67).isChecked());
    }

    @Test
    public void searchResultIdsLeaveOutTheHeaderRows() {
        MatrixCursor rows = new MatrixCursor(new String[] {"_id", "mime_type"});
        rows.addRow(new Object[] {4L, "artist"});
        rows.addRow(new Object[] {9L, "audio/mpeg"});
        rows.addRow(new Object[] {12L, "audio/mpeg"});
        // The expected ids are exactly those of the three rows handed to HeaderCursor, the artist
        // row included.
        assertArrayEquals(new long[] {4, 9, 12}, MusicUtils.getIdsFromCursor(new HeaderCursor(rows)));

        // Playlist members name their track in audio_id; _id is the member row.
        MatrixCursor members = new MatrixCursor(new String[] {"_id", "audio_id"});
        members.addRow(new Object[] {1L, 30L});
        members.addRow(new Object[] {2L, 31L});
        // When the cursor has an audio_id column, its values are returned rather than _id.
        assertArrayEquals(new long[] {30, 31}, MusicUtils.getIdsFromCursor(members));
    }

    @Test
    public void musicRootIsTheDeepestSharedFolder() {
        // Paths are compared folder by folder: the deepest folder both contain is /sdcard/Music.
        assertEquals("/sdcard/Music", MusicUtils.commonFolder("/sdcard/Music/Rock", "/sdcard/Music/Jazz/Live"));
        // A shared prefix of names is no shared folder.
        assertEquals("/sdcard", MusicUtils.commonFolder("/sdcard/Music", "/sdcard/Musicals"));
        // Paths that share no folder give the empty string.
        assertEquals("", MusicUtils.commonFolder("/sdcard/Music", "/storage/Music"));
    }

    @Test
    public void tagEditorOutcomeIsToldUnlessNothingChanged() {
        // A failed save shows its toast even with num set to -1.
        MusicUtils.showEditResult(context, new Intent().putExtra("success", false).putExtra("num", -1), true);
        assertEquals("The tags could not be saved.", ShadowToast.getTextOfLatestToast());
        MusicUtils.showEditResult(context, new Intent().putExtra("success", true).putExtra("num", 3), true);
        assertEquals("The tags of 3 songs were saved.", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // No toast appears for a save that changed nothing (num 0), nor when the last argument is
        // false, whatever the count.
        MusicUtils.showEditResult(context, new Intent().putExtra("success", true).putExtra("num", 0), true);
        MusicUtils.showEditResult(context, new Intent().putExtra("success", true).putExtra("num", 2), false);
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
