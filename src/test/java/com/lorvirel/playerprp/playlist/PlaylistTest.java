/*
 * Robolectric tests of the playlists tab in BrowsingActivity, the smart playlist editor, M3U
 * backups, the restore job and playlist shortcuts. setUp resets WorkManager, mounts external
 * storage, makes the app's folders, registers the test music and drops the cached PlaylistStore.
 * It also creates a MediaPlaybackService whose binder every bindService call receives, so playback
 * started from the UI can be read through binder. Helpers drive the UI as a user would: openTab
 * waits until the fragment has its cursor and adapter, rowOf maps a playlist name to its list
 * position, act long-presses a row and runs a selection-menu action, and latestDialog fetches the
 * dialog an action raised. Results are checked in the media store, the playback queue, backup
 * files or the job scheduler, with until polling every step that finishes asynchronously.
 */
package com.lorvirel.playerprp.playlist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ActionMode;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import com.android.providers.media.MediaProvider;
import com.lorvirel.playerprp.BrowsingActivity;
import com.lorvirel.playerprp.IPlaybackService;
import com.lorvirel.playerprp.MediaPlaybackActivity;
import com.lorvirel.playerprp.MediaPlaybackService;
import com.lorvirel.playerprp.MediaPlaybackServiceStub;
import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.StorageFolders;
import com.lorvirel.playerprp.music.MusicStatsUris;
import com.lorvirel.playerprp.track.TrackBrowsersTest;
import com.lorvirel.playerprp.track.TrackListFragment;
import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The playlists tab of the library screen, the smart playlist editor, the M3U backups and the
 * restore job, over the media store stand-in's four tracks with the playback service bound.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<MediaPlaybackService> service;
    private IPlaybackService binder;

    @Before
    public void setUp() {
        // Dropping the previous test's instance lets initialize run again, since WorkManager
        // refuses a second initialization while an instance is set.
        WorkManagerImpl.setDelegate(null);
        WorkManager.initialize(app, new Configuration.Builder().build());
        // Storage must read as mounted before ensureFolders makes folders on it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The launcher makes the app's folders on the shared storage, Playlists among them.
        ReflectionHelpers.setStaticField(StorageFolders.class, "foldersReady", false);
        StorageFolders.ensureFolders();
        MediaProvider.register(new File("src/test/resources/music"));
        // The store is a process-wide singleton over the settings, which each test starts anew.
        ReflectionHelpers.setStaticField(PlaylistStore.class, "instance", null);
        // commit writes synchronously, so the value is in place before the service and any
        // activity start.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("FIRST_ACCESS", false).commit();
        service = Robolectric.buildService(MediaPlaybackService.class).create();
        binder = MediaPlaybackServiceStub.asInterface(service.get().onBind(new Intent()));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlaybackService.class),
                service.get().onBind(new Intent()));
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    /**
     * Up to 250 passes, each sleeping 20 ms and advancing the main looper 20 ms, about five
     * seconds in all; the final assert fails the test if done never holds.
     */
    private static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.getAsBoolean());
    }

    private PlaylistFragment openTab() throws InterruptedException {
        BrowsingActivity activity = Robolectric.buildActivity(BrowsingActivity.class,
                new Intent().putExtra("browser", "playlist")).setup().get();
        PlaylistFragment fragment = (PlaylistFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.browsing_content);
        // Rows cannot be located until the cursor is loaded, adapterSet is true and the list has
        // an adapter.
        until(() -> fragment.cursor != null && fragment.adapterSet && fragment.list.getAdapter() != null);
        return fragment;
    }

    /** The list position of a playlist, header rows included. */
    private static int rowOf(PlaylistFragment fragment, String name) {
        Cursor c = fragment.cursor;
        // Moving to -1 first makes moveToNext start at row 0; the shared cursor is left on the
        // match or past its end.
        for (c.moveToPosition(-1); c.moveToNext(); ) {
            if (name.equals(c.getString(c.getColumnIndexOrThrow("name")))) {
                // Header rows sit above the cursor rows, so cursor row 2 under one header is list
                // position 3; -1 means no playlist has that name.
                return c.getPosition() + fragment.headerCount;
            }
        }
        return -1;
    }

    /** The song count the playlist's row shows. */
    private static String countOf(PlaylistFragment fragment, String name) {
        int row = rowOf(fragment, name);
        // A fresh view is built with no convertView, so the text is what the adapter binds now.
        View view = fragment.list.getAdapter().getView(row, null, fragment.list);
        return ((TextView) view.findViewById(R.id.line2)).getText().toString();
    }

    /** Long-presses the playlist's row and picks the action from the selection's menu. */
    private static void act(PlaylistFragment fragment, String name, int action) {
        ListView list = fragment.list;
        int position = rowOf(fragment, name);
        View row = list.getAdapter().getView(position, null, list);
        // Calling the listener directly starts the fragment's action mode with this row selected,
        // as a real long press would.
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
        // findItem returns null for an id the menu lacks.
        MenuItem item = fragment.actionMode.getMenu().findItem(action);
        fragment.actionModeCallback.onActionItemClicked(fragment.actionMode, item);
    }

    private static AlertDialog latestDialog() {
        // Idling first lets a dialog whose show was posted appear before the latest one is
        // fetched.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private long[] tracks(String where, String... args) {
        try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Audio.Media._ID}, where, args, "_data")) {
            long[] ids = new long[c.getCount()];
            for (int i = 0; c.moveToNext(); i++) {
                ids[i] = c.getLong(0);
            }
            return ids;
        }
    }

    private long newPlaylist(String name, long[] members) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, name);
        Uri uri = app.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
        // The new playlist's id is the last path segment of the returned uri; the members are then
        // appended in the order given.
        long id = ContentUris.parseId(uri);
        MusicUtils.appendTracksToPlaylist(app, members, name, id, false, false);
        return id;
    }

    @Test
    public void aPlaylistMadeInTheDialogHoldsTheTracksAddedToIt() throws Exception {
        PlaylistFragment fragment = openTab();
        // The header row asks for the kind of playlist, then its name.
        fragment.list.getAdapter().getView(0, null, fragment.list).performClick();
        // Picks the first kind offered; the next dialog asks for the name.
        shadowOf(latestDialog().getListView()).performItemClick(0);
        AlertDialog create = latestDialog();
        ((EditText) create.findViewById(R.id.playlist)).setText("Road trip");
        create.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The playlist is created asynchronously, so its row is awaited.
        until(() -> rowOf(fragment, "Road trip") >= 0);

        long id = MusicUtils.getPlaylistIdByName(app, "Road trip");
        long[] added = tracks(null);
        MusicUtils.addToPlaylist(app, added, id);
        // The songs come back in the order they were added.
        assertArrayEquals(added, MusicUtils.getSongListForPlaylist(app, id, null));
        // The row counts the playlist's songs once its art and counts are worked out.
        fragment.onPlaylistChanged();
        until(() -> rowOf(fragment, "Road trip") >= 0 && "4 songs".equals(countOf(fragment, "Road trip")));
    }

    @Test
    public void aPlaylistsRowCountsTheSongsAddedToItFromTheSongsTab() throws Exception {
        // An empty member array makes a playlist with no songs, shown as "0 songs".
        newPlaylist("Night Drive", new long[0]);
        PlaylistFragment tab = openTab();
        until(() -> "0 songs".equals(countOf(tab, "Night Drive")));

        // The songs tab: a long press selects a song, two taps two more, then add to playlist.
        BrowsingActivity screen = Robolectric.buildActivity(BrowsingActivity.class,
                new Intent().putExtra("browser", "tracklist")).setup().get();
        TrackListFragment songs = (TrackListFragment) screen.getSupportFragmentManager()
                .findFragmentById(R.id.browsing_content);
        // The songs tab keeps its list in a private field, read by reflection once it exists and
        // holds all four tracks.
        until(() -> ReflectionHelpers.getField(songs, "listView") != null
                && ((ListView) ReflectionHelpers.getField(songs, "listView")).getCount() == 4);
        ListView list = ReflectionHelpers.getField(songs, "listView");
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0,
                list.getItemIdAtPosition(0));
        // Taps at positions 1 and 2 add to the selection the long press started, three songs in
        // all.
        for (int i = 1; i < 3; i++) {
            list.getOnItemClickListener().onItemClick(list, list.getAdapter().getView(i, null, list), i,
                    list.getItemIdAtPosition(i));
        }
        ActionMode.Callback menu = ReflectionHelpers.getField(songs, "actionModeCallback");
        menu.onActionItemClicked(ReflectionHelpers.getField(songs, "actionMode"), new RoboMenuItem(1));
        AlertDialog choice = latestDialog();
        // Dialog rows are matched by their text, and the row equal to the playlist's name is
        // clicked.
        for (int i = 0; i < choice.getListView().getCount(); i++) {
            if ("Night Drive".equals(choice.getListView().getItemAtPosition(i))) {
                shadowOf(choice.getListView()).performItemClick(i);
            }
        }
        assertEquals(3, MusicUtils.getSongListForPlaylistName(app, "Night Drive").length);

        // A newly opened tab loads the new count, while the first tab is not read again.
        PlaylistFragment again = openTab();
        until(() -> "3 songs".equals(countOf(again, "Night Drive")));
    }

    @Test
    public void playingAPlaylistQueuesItsTracksInTheirOrder() throws Exception {
        long[] members = tracks(null);
        // An order unlike the path order, so the queue check shows the playlist's own order is
        // kept.
        long[] reversed = {members[3], members[1], members[2], members[0]};
        newPlaylist("Evening", reversed);
        PlaylistFragment fragment = openTab();
        // Waits for MusicUtils to bind to the service registered in setUp before the action asks
        // it to play.
        until(() -> MusicUtils.service != null);
        act(fragment, "Evening", 5);
        until(() -> {
            try {
                return binder.getQueue().length == 4;
            } catch (Exception e) {
                return false;
            }
        });
        assertArrayEquals(reversed, binder.getQueue());
        assertTrue(binder.isPlaying());
    }

    @Test
    public void aSmartPlaylistOfOneArtistHoldsExactlyThatArtistsTracks() throws Exception {
        String artist;
        try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Audio.Media.ARTIST}, null, null, "_data")) {
            // The first track in path order supplies the rule's artist.
            c.moveToFirst();
            artist = c.getString(0);
        }
        long[] expected = tracks("artist=?", artist);
        // The artist must own some but not all four tracks, so a rule that matched everything
        // would fail the check.
        assertTrue(expected.length > 0 && expected.length < 4);

        SPLEditActivity editor = Robolectric.buildActivity(SPLEditActivity.class).setup().get();
        ((EditText) editor.findViewById(R.id.spl_name)).setText("Only one");
        View rule = ((android.view.ViewGroup) editor.findViewById(R.id.spl_rules)).getChildAt(0);
        ((Spinner) rule.findViewById(R.id.rule_field)).setSelection(2);
        // Idled between the two spinners so the field change is handled before the operator is
        // chosen.
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) rule.findViewById(R.id.rule_operator)).setSelection(2);
        ((EditText) rule.findViewById(R.id.rule_value)).setText(artist);
        // One second of looper time lets the editor refresh its live count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One track gives "1 song", two give "2 songs".
        assertEquals(expected.length + (expected.length == 1 ? " song" : " songs"),
                ((TextView) editor.findViewById(R.id.spl_count)).getText().toString());
        editor.findViewById(R.id.spl_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        SmartPlaylist saved = PlaylistStore.getInstance(app).getPlaylist("Only one");
        assertEquals(PlaylistFragment.USER_SMART_PLAYLIST, saved.getPlaylistId());
        long[] found = MusicUtils.getIdsFromCursor(saved.query(app, null, null, null));
        // Both arrays are sorted so only membership is compared, not the playlist's sort order.
        java.util.Arrays.sort(found);
        java.util.Arrays.sort(expected);
        assertArrayEquals(expected, found);
        // The tab lists it with the other smart playlists.
        PlaylistFragment fragment = openTab();
        assertTrue(rowOf(fragment, "Only one") >= 0);
    }

    @Test
    public void aSearchInAnAnyRuleSmartPlaylistKeepsOnlyItsMatchingTracks() throws Exception {
        // Slow River has been played; the playlist holds played tracks or Ada Quill's.
        ContentValues played = new ContentValues();
        // An absolute path, the form the data column holds for the folder's tracks.
        played.put("data", new File("src/test/resources/music/Slow River.mp3").getAbsolutePath());
        played.put("rating", 0);
        played.put("play_count", 3);
        played.put("skip_count", 0);
        played.put("last_played", 0);
        played.put("last_update", 0);
        app.getContentResolver().insert(MusicStatsUris.EXTERNAL_URI, played);
        // MatchType.or keeps a track that meets either rule: Slow River by its play count of 3,
        // plus the tracks whose artist contains "Ada", three in all.
        PlaylistStore.getInstance(app).addPlaylist(new SmartPlaylist("Played or Ada", PlaylistFragment.USER_SMART_PLAYLIST,
                MatchType.or, SortOrder.title, SortOrder.title, 100)
                .addRule(new SmartRule(SongField.playcount, ComparisonOperator.isgreater, "0"))
                .addRule(new SmartRule(SongField.artist, TextRuleOperator.contains, "Ada")));
        TrackListFragment tracks = tap("Played or Ada");
        until(() -> ReflectionHelpers.getField(tracks, "adapter") != null
                && ((ListAdapter) ReflectionHelpers.getField(tracks, "adapter")).getCount() == 3);

        // The search keeps the playlist's tracks that match it, and only those.
        tracks.setFilter("Morning");
        until(() -> ((ListAdapter) ReflectionHelpers.getField(tracks, "adapter")).getCount() == 1);
        assertEquals("Morning Light", TrackBrowsersTest.rows(ReflectionHelpers.getField(tracks, "adapter"), "title"));
    }

    @Test
    public void smartPlaylistsAllDeletedStayDeletedOnTheNextStart() throws Exception {
        PlaylistFragment fragment = openTab();
        // The smart playlists come first: a long press selects the first, taps the others.
        ListView list = fragment.list;
        // Rows with a negative _id are counted as smart playlists.
        int smart = 0;
        for (fragment.cursor.moveToPosition(-1); fragment.cursor.moveToNext(); ) {
            if (fragment.cursor.getLong(fragment.cursor.getColumnIndexOrThrow("_id")) < 0) {
                smart++;
            }
        }
        // More than one is needed so the taps below extend the selection.
        assertTrue(smart > 1);
        // The first list position after the header rows.
        int first = fragment.headerCount;
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(first, null, list), first,
                list.getItemIdAtPosition(first));
        for (int i = first + 1; i < first + smart; i++) {
            list.getOnItemClickListener().onItemClick(list, list.getAdapter().getView(i, null, list), i,
                    list.getItemIdAtPosition(i));
        }
        fragment.actionModeCallback.onActionItemClicked(fragment.actionMode, fragment.actionMode.getMenu().findItem(10));
        // The positive button confirms the deletion.
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The next start reads the store from the settings again: none of them comes back.
        ReflectionHelpers.setStaticField(PlaylistStore.class, "instance", null);
        PlaylistFragment again = openTab();
        // Every remaining row must have a non-negative id; the row's name is the failure message.
        for (again.cursor.moveToPosition(-1); again.cursor.moveToNext(); ) {
            assertTrue(again.cursor.getString(again.cursor.getColumnIndexOrThrow("name")),
                    again.cursor.getLong(again.cursor.getColumnIndexOrThrow("_id")) >= 0);
        }
    }

    @Test
    public void aBackedUpPlaylistTheDeviceLostComesBackInOrder() throws Exception {
        long[] members = tracks(null);
        // Three of the four tracks in an order unlike the path order, so the restore must keep the
        // saved order.
        long[] order = {members[2], members[0], members[3]};
        long id = newPlaylist("Kept", order);
        PlaylistFragment fragment = openTab();
        act(fragment, "Kept", 62);
        File backup = new File(Environment.getExternalStorageDirectory(), "PlayerPro/Playlists/Kept.m3u.ppo");
        // The backup file appears asynchronously, so it is awaited.
        until(backup::exists);

        // The media store loses the playlist; the tab, opened again, offers the backup.
        app.getContentResolver().delete(
                ContentUris.withAppendedId(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, id), null, null);
        // Reopening the tab raises the restore dialog, which latestDialog then reads.
        openTab();
        AlertDialog restore = latestDialog();
        // The dialog is identified by its playlist_cleared_always view.
        assertNotNull(restore.findViewById(R.id.playlist_cleared_always));
        restore.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Both the playlist and its three members must be back before the order is compared.
        until(() -> MusicUtils.getPlaylistIdByName(app, "Kept") >= 0
                && MusicUtils.getSongListForPlaylistName(app, "Kept").length == 3);
        assertArrayEquals(order, MusicUtils.getSongListForPlaylistName(app, "Kept"));
    }

    @Test
    public void aPlaylistDeletedInTheAppLosesItsBackupToo() throws Exception {
        newPlaylist("Gone", tracks(null));
        PlaylistFragment fragment = openTab();
        act(fragment, "Gone", 62);
        File backup = new File(Environment.getExternalStorageDirectory(), "PlayerPro/Playlists/Gone.m3u.ppo");
        until(backup::exists);
        // With the backup in place, the action run with id 10 and confirmed must remove both the
        // playlist and the file.
        act(fragment, "Gone", 10);
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getPlaylistIdByName gives -1 when no playlist has the name.
        assertEquals(-1, MusicUtils.getPlaylistIdByName(app, "Gone"));
        assertFalse(backup.exists());
    }

    @Test
    public void theRestoreJobBringsBackLostPlaylistsAndWatchesAgain() throws Exception {
        long[] order = tracks(null);
        long id = newPlaylist("Watched", order);
        // Writes the backup files directly, without the tab, before the playlist is removed from
        // the media store.
        M3uPlaylist.exportPlaylists(app, null, null, true, null);
        app.getContentResolver().delete(
                ContentUris.withAppendedId(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, id), null, null);

        PlaylistAutoRestoreService job = Robolectric.buildService(PlaylistAutoRestoreService.class).create().get();
        // JobParameters has no public constructor, so one is made through reflection.
        JobParameters params = ReflectionHelpers.callConstructor(JobParameters.class);
        // A true result from onStartJob means the job keeps working after the call returns, so the
        // restore is awaited.
        assertTrue(job.onStartJob(params));
        until(() -> java.util.Arrays.equals(order, MusicUtils.getSongListForPlaylistName(app, "Watched")));
        assertArrayEquals(order, MusicUtils.getSongListForPlaylistName(app, "Watched"));
        // Once done, the job watches the media store's playlists again.
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The follow-up job is looked up by the id it is scheduled under; its first trigger URI
        // must be the playlists content URI.
        until(() -> scheduler.getPendingJob(543545) != null);
        JobInfo next = scheduler.getPendingJob(543545);
        assertEquals(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, next.getTriggerContentUris()[0].getUri());
    }

    /** Taps the playlist's row in a newly opened tab and gives the track list it opens. */
    private TrackListFragment tap(String name) throws InterruptedException {
        // Each call opens its own tab, so the tapped row belongs to a freshly loaded fragment.
        PlaylistFragment fragment = openTab();
        ListView list = fragment.list;
        int position = rowOf(fragment, name);
        list.getOnItemClickListener().onItemClick(list, list.getAdapter().getView(position, null, list), position,
                list.getItemIdAtPosition(position));
        // Idling runs the fragment transaction that puts the track list into browsing_content.
        shadowOf(Looper.getMainLooper()).idle();
        return (TrackListFragment) fragment.activity.getSupportFragmentManager()
                .findFragmentById(R.id.browsing_content);
    }

    @Test
    public void aTappedPlaylistOpensItsOwnTracks() throws Exception {
        newPlaylist("Evening", tracks(null));
        TrackListFragment tracks = tap("Evening");
        // The track list receives the playlist's name and media store id as arguments.
        assertEquals("Evening", tracks.getArguments().getString("playlistname"));
        assertEquals(MusicUtils.getPlaylistIdByName(app, "Evening"), tracks.getArguments().getLong("playlist"));
        // A smart playlist's header counts the artists of its tracks (four songs by three).
        TrackListFragment recent = tap("Recently added");
        until(() -> "3 artists".equals(((TextView) ReflectionHelpers.getField(recent, "detailView")).getText().toString()));
    }

    /** The launcher's shortcut to the playlist, as the playlist picker makes it. */
    private Intent shortcutTo(String name) throws InterruptedException {
        // The picker is given storage permission before it opens.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PlaylistBrowserActivity picker = Robolectric.buildActivity(PlaylistBrowserActivity.class,
                new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
        PlaylistFragment fragment = (PlaylistFragment) picker.getSupportFragmentManager()
                .findFragmentById(R.id.browsing_content);
        until(() -> fragment.cursor != null && fragment.adapterSet && fragment.list.getAdapter() != null);
        // Picking lists the playlists alone, without the row that makes one.
        assertEquals(0, fragment.headerCount);
        ListView list = fragment.list;
        int position = rowOf(fragment, name);
        list.getOnItemClickListener().onItemClick(list, list.getAdapter().getView(position, null, list), position,
                list.getItemIdAtPosition(position));
        // Picking a row ends the picker with the shortcut as its result.
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(name, result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        // The launch intent travels inside the result under EXTRA_SHORTCUT_INTENT.
        return result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
    }

    @Test
    public void aShortcutPicksAPlaylistAndPlaysIt() throws Exception {
        long[] members = tracks(null);
        // An order unlike the path order.
        long[] order = {members[1], members[3], members[0]};
        newPlaylist("Drive", order);
        Intent shortcut = shortcutTo("Drive");

        // The launcher starts the shortcut: the player plays the playlist.
        Robolectric.buildActivity(MediaPlaybackActivity.class, shortcut).setup();
        until(() -> {
            try {
                return binder.getQueue().length == order.length;
            } catch (Exception e) {
                return false;
            }
        });
        assertArrayEquals(order, binder.getQueue());
    }

    @Test
    public void aDeletedPlaylistsShortcutKeepsTheQueue() throws Exception {
        // The shortcut is made before the playlist is deleted, so it names a playlist that no
        // longer exists.
        long id = newPlaylist("Gone by", tracks(null));
        Intent shortcut = shortcutTo("Gone by");
        app.getContentResolver().delete(
                ContentUris.withAppendedId(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, id), null, null);
        long[] queue = tracks("title=?", "Slow River");
        // The queue set here must outlast the shortcut's launch.
        binder.open(queue, 0);

        MediaPlaybackActivity player = Robolectric.buildActivity(MediaPlaybackActivity.class, shortcut).setup().get();
        // The player has taken the shortcut's playlist (it drops the extra once it has).
        until(() -> !player.getIntent().hasExtra("playlist"));
        assertArrayEquals(queue, binder.getQueue());
    }
}
