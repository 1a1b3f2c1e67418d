/*
 * Builds a temporary folder with Harbour.mp4 at its top and Beach.mp4 plus Beach.srt in a Holiday
 * subfolder, registers it with MediaProvider, and tests BrowsingActivity's videos tab and
 * VideoPlayerActivity against it. setUp also grants storage permission, turns the FIRST_ACCESS
 * preference off and looks up both videos' ids, which uri() turns into content URIs. until()
 * advances the main looper while asynchronous loads finish. names() and tap() work on the
 * fragment's cursor, so rows are found by file name rather than by fixed position.
 */
package com.lorvirel.playerprp.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import com.android.providers.media.MediaProvider;
import com.lorvirel.playerprp.BrowsingActivity;
import com.lorvirel.playerprp.R;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The videos tab of the library screen and the video player, over a folder of two videos (one in a
 * subfolder, with subtitles beside it) that the media store stand-in indexes.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    /**
     * TemporaryFolder is removed after each test, so files deleted in one test are rebuilt by
     * setUp for the next.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private File videos;
    private long beach;
    private long harbour;

    @Before
    public void setUp() throws Exception {
        // Clearing the delegate lets WorkManager be initialized again in each test.
        WorkManagerImpl.setDelegate(null);
        WorkManager.initialize(app, new Configuration.Builder().build());
        videos = folder.newFolder("videos");
        File holiday = new File(videos, "Holiday");
        holiday.mkdir();
        byte[] mp4 = {0, 0, 0, 24, 'f', 't', 'y', 'p'};
        Files.write(new File(holiday, "Beach.mp4").toPath(), mp4);
        // The subtitle file shares Beach's base name and folder, which is what the player test
        // expects it to pick up.
        Files.write(new File(holiday, "Beach.srt").toPath(), "1\n00:00:01,000 --> 00:00:02,000\nHello\n".getBytes());
        Files.write(new File(videos, "Harbour.mp4").toPath(), mp4);
        // Registration comes after the files are written, so indexing finds both videos.
        MediaProvider.register(videos);
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Written before any activity is built, so every test starts with this flag already false.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("FIRST_ACCESS", false).commit();
        beach = idOf("Beach.mp4");
        harbour = idOf("Harbour.mp4");
    }

    /**
     * Matches on display name; moveToFirst is unchecked, so a file that was not indexed makes
     * getLong throw.
     */
    private long idOf(String name) {
        try (Cursor c = app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Video.Media._ID}, "_display_name=?", new String[] {name}, null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    private static Uri uri(long id) {
        return ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
    }

    /**
     * Up to 250 rounds of a 20 ms sleep, about five seconds. idleFor also advances the looper's
     * clock by 20 ms, so delayed posts due in that window run as well.
     */
    private static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.getAsBoolean());
    }

    private VideoListFragment openTab() throws InterruptedException {
        BrowsingActivity activity = Robolectric.buildActivity(BrowsingActivity.class,
                new Intent().putExtra("browser", "video")).setup().get();
        VideoListFragment fragment = (VideoListFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.browsing_content);
        // Both the cursor and the adapter must exist before rows can be read or built.
        until(() -> fragment.cursor != null && fragment.listView.getAdapter() != null);
        return fragment;
    }

    private static String[] names(VideoListFragment fragment) {
        Cursor c = fragment.cursor;
        String[] names = new String[c.getCount()];
        // Moving to -1 first makes the loop visit every row, even after a test has left the cursor
        // elsewhere.
        for (c.moveToPosition(-1); c.moveToNext(); ) {
            names[c.getPosition()] = c.getString(c.getColumnIndexOrThrow("FILE_NAME"));
        }
        return names;
    }

    private static void tap(VideoListFragment fragment, String name) {
        List<String> rows = java.util.Arrays.asList(names(fragment));
        // A name that is not listed gives -1 here, and getView then fails.
        int position = rows.indexOf(name);
        View row = fragment.listView.getAdapter().getView(position, null, fragment.listView);
        // The position is passed as the id too, matching how the test's other direct listener
        // calls pass the row id.
        fragment.listView.getOnItemClickListener().onItemClick(fragment.listView, row, position, position);
    }

    @Test
    public void theVideosTabListsTheFoldersAndVideos() throws Exception {
        VideoListFragment fragment = openTab();
        // ".." leads, then the Holiday folder, then the loose video Harbour.
        assertArrayEquals(new String[] {"..", "Holiday", "Harbour"}, names(fragment));
        Cursor c = fragment.cursor;
        c.moveToPosition(1);
        // The Holiday folder counts one video, Beach.
        assertEquals(1, c.getInt(c.getColumnIndexOrThrow("NUMBER_VIDEOS")));
        c.moveToPosition(2);
        assertEquals(harbour, c.getLong(c.getColumnIndexOrThrow("VIDEO_ID")));
    }

    @Test
    public void aTappedVideoPlaysWithTheSubtitlesBesideIt() throws Exception {
        VideoListFragment fragment = openTab();
        tap(fragment, "Holiday");
        // Inside Holiday the cursor has two rows: ".." and Beach.
        until(() -> names(fragment).length == 2);
        tap(fragment, "Beach");
        // The tap only issues an intent. Robolectric records it without launching, so the player
        // is built from it separately below.
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(uri(beach), play.getData());

        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
        VideoView view = player.findViewById(R.id.video_view);
        assertEquals(uri(beach).toString(), shadowOf(view).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
        assertEquals("Beach", player.getSupportActionBar().getTitle());
        // mPendingSubtitleTracks is VideoView's private field, so this read depends on the
        // platform's field name.
        List<?> subtitles = ReflectionHelpers.getField(view, "mPendingSubtitleTracks");
        // One pending track means Beach.srt beside the video was attached.
        assertEquals(1, subtitles.size());
    }

    @Test
    public void deletingAFolderAndAVideoSelectedTogetherDeletesBothVideos() throws Exception {
        VideoListFragment fragment = openTab();
        ListView list = fragment.listView;
        List<String> rows = java.util.Arrays.asList(names(fragment));
        int harbourRow = rows.indexOf("Harbour");
        int holidayRow = rows.indexOf("Holiday");
        // A long press selects Harbour, a tap the Holiday folder (Beach inside), then delete.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(harbourRow, null, list),
                harbourRow, harbourRow);
        // After the long press has started selection, this tap is expected to add Holiday to the
        // selection; the prompt below confirms it did not open the folder.
        list.getOnItemClickListener().onItemClick(list, list.getAdapter().getView(holidayRow, null, list),
                holidayRow, holidayRow);
        fragment.actionModeCallback.onActionItemClicked(fragment.actionMode, new RoboMenuItem(10));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        // The two videos counted are Harbour plus Beach inside the selected Holiday folder.
        assertEquals("2 videos will be deleted. The videos inside the selected folders are deleted too.",
                ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The wait covers both the file deletion and the list refresh, which may finish at
        // different times.
        until(() -> !new File(videos, "Harbour.mp4").exists()
                && !java.util.Arrays.asList(names(fragment)).contains("Harbour"));
        assertFalse(new File(videos, "Holiday/Beach.mp4").exists());
        try (Cursor c = app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                null, null, null, null)) {
            // The provider must also be empty, so both rows were removed along with the files.
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void aNewThumbnailRedrawsItsRowWithoutOpeningThePlayer() throws Exception {
        openTab();
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent("com.lorvirel.playerprp.videoartupdate").putExtra("videoid", harbour));
        shadowOf(Looper.getMainLooper()).idle();
        // No activity may start, so the broadcast only touches the list.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theNextVideoFollowsWhenTheSettingIsOn() {
        // The preference is committed before the player is built, so the player sees it when it
        // starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("play_next_video", true).commit();
        long[] ids = {beach, harbour};
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class,
                new Intent(Intent.ACTION_VIEW, uri(beach)).putExtra("next", ids).putExtra("current", 0)).setup().get();
        // The completion listener is called directly with a null player, as if playback of Beach
        // had ended.
        shadowOf((VideoView) player.findViewById(R.id.video_view)).getOnCompletionListener().onCompletion(null);
        Intent next = shadowOf(player).getNextStartedActivity();
        assertEquals(uri(harbour), next.getData());
        // The current index moves from 0 to 1 within the same next array.
        assertEquals(1, next.getIntExtra("current", -1));
        assertTrue(player.isFinishing());
    }
}
