/*
 * Runs the app's web lookups for album art, artist info and genre pictures against local web
 * services that setUp starts from the test resources, with external storage mounted and the music
 * folder registered in the media provider. Each test starts a task, a worker or a screen, then
 * polls with await, which sleeps and drains the main looper until a condition holds, so results
 * posted back to the main thread arrive. Task results come back through an AtomicReference that
 * the callback sets, while the album-art test watches WorkManager work by tag. Colour checks read
 * the centre pixel of the returned or stored bitmap.
 */
package com.lorvirel.playerprp.artwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.constraints.trackers.Trackers;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.android.providers.media.MediaProvider;
import com.lorvirel.playerprp.ItemSource;
import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.album.AlbumArtPickerActivity;
import com.lorvirel.playerprp.artist.ArtistGetInfoActivity;
import com.lorvirel.playerprp.artwork.model.ArtworkCatalog;
import com.lorvirel.playerprp.artwork.model.ImageSize;
import com.lorvirel.playerprp.artwork.model.ImageSizeMap;
import com.lorvirel.playerprp.artwork.model.Thumbnail;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import web.WebServices;

/**
 * The art and info lookups on the web, answered by the web services' stand-in from
 * src/test/resources/web: Ada Quill's album First Steps (a red cover) and her picture (blue) and
 * biography, and a jazz photo (green) in the genre pool.
 */
@RunWith(RobolectricTestRunner.class)
public class WebLookupTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test, so each one sees the same music library and the same web answers,
     * served from the files under src/test/resources/web.
     */
    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MediaProvider.register(new File("src/test/resources/music"));
        WebServices.start(new File("src/test/resources/web"));
    }

    /**
     * Finds the album's row id by exact name. It assumes a match exists: moveToFirst's result is
     * not checked, so getLong on an empty cursor would throw. The try-with-resources closes the
     * cursor once the id is read.
     */
    private long albumId(String album) {
        try (Cursor c = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Audio.Albums._ID}, MediaStore.Audio.Albums.ALBUM + "=?",
                new String[] {album}, null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    /**
     * Integer division picks the middle pixel, for example (32, 32) for a 64x64 bitmap and also
     * for a 65x65 one.
     */
    private static int centre(Bitmap b) {
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    @Test
    public void albumArtFromTheInternetIsStoredForTheAlbum() throws Exception {
        long id = albumId("First Steps");
        // A new phone: its own WorkManager and network tracker, and the app's work chains empty
        // (statics a test before may have left).
        Configuration config = new Configuration.Builder().setExecutor(Runnable::run).build();
        // Clearing the shared Trackers instance and installing a new WorkManagerImpl keeps state
        // from an earlier test out of this one. The Runnable::run executor runs each task on the
        // thread that submits it.
        Trackers.setInstance(null);
        WorkManagerImpl.setDelegate(new WorkManagerImpl(context, config,
                new WorkManagerTaskExecutor(config.getTaskExecutor())));
        // albumChain is private, so it is cleared through reflection. albumInternetChain and
        // pendingAlbumIds are reachable directly. All three resets happen before queueAlbum, so
        // the new work starts from empty chains and no pending ids.
        Field chain = ArtworkService.class.getDeclaredField("albumChain");
        chain.setAccessible(true);
        chain.set(null, null);
        ArtworkService.albumInternetChain = null;
        ArtworkService.pendingAlbumIds.clear();
        // No picture in the track or its folder: the album worker hands it to the internet one.
        ArtworkService.queueAlbum(id);
        // Both tags must have finished work. finished returns false for a tag with no work yet, so
        // the wait cannot end before the internet worker has been enqueued.
        await(() -> finished("album") && finished("albuminternet"));

        // Stored re-encoded: red, near enough.
        int stored = centre(AlbumArtHelper.getAlbumArt(context, id, 64, 64));
        // Accepts, for example, rgb(250, 10, 5): red above 180 and green and blue each below 60.
        assertTrue(Color.red(stored) > 180 && Color.green(stored) < 60 && Color.blue(stored) < 60);
    }

    /**
     * Reads the tag's work infos synchronously through get(). It returns true only when the list
     * is non-empty and every entry is in a finished state (succeeded, failed or cancelled), so an
     * empty list counts as not finished.
     */
    private static boolean finished(String tag) throws Exception {
        List<WorkInfo> infos = WorkManager.getInstance().getWorkInfosByTag(tag).get();
        for (WorkInfo info : infos) {
            if (!info.getState().isFinished()) {
                return false;
            }
        }
        return !infos.isEmpty();
    }

    @Test
    public void anArtistTheServiceDoesntKnowIsNotFoundRatherThanFailed() throws Exception {
        AtomicReference<Object> info = new AtomicReference<>();
        // An unknown artist is answered with the shared ArtworkCatalog.INSTANCE rather than null,
        // and assertSame checks that object by identity.
        new ArtistInfoTask("The Lanterns", info::set).execute();
        await(() -> info.get() != null);
        assertSame(ArtworkCatalog.INSTANCE, info.get());
    }

    @Test
    public void artistInfoHasTheArtistsBiography() throws Exception {
        AtomicReference<Object> info = new AtomicReference<>();
        new ArtistInfoTask("Ada Quill", info::set).execute();
        await(() -> info.get() != null);

        ArtworkCatalog artist = (ArtworkCatalog) info.get();
        assertEquals("Ada Quill", artist.getName());
        // The biography arrives as the content of the first thumbnail entry, and only its opening
        // words are compared.
        assertTrue(((Thumbnail) artist.getThumbnails().get(0)).getContent().startsWith("Ada Quill is a folk singer"));
    }

    @Test
    public void theGenrePoolHasAPictureForTheGenre() throws Exception {
        AtomicReference<Object> pool = new AtomicReference<>();
        new GenreArtLoadTask("Jazz", pool::set).execute();
        await(() -> pool.get() != null);
        ItemSource photos = (ItemSource) pool.get();
        assertEquals(1, photos.getItems().size());

        // The picture the genre picker shows when the photo is picked.
        String url = ((ImageSizeMap) photos.getItems().get(0)).getImage(ImageSize.MEDIUM).getUrl();
        AtomicReference<Object> download = new AtomicReference<>();
        // Only the centre colour of the download is checked here, and it must match exactly, with
        // no tolerance as in the stored-art checks.
        new ArtworkDownloadTask(url, 90, 90, 90, 90, false, download::set).execute();
        await(() -> download.get() != null);
        assertEquals(Color.rgb(0x22, 0xAA, 0x44), centre(((FileBitmapPair) download.get()).bitmap));
    }

    @Test
    public void theArtistInfoScreenTellsNotFoundWhenTheLookupEndsAfterTheUserCameBack() throws Exception {
        // The user leaves the screen while the lookup runs and comes back before it ends.
        List<Runnable> lookups = new ArrayList<>();
        // Every AsyncTask the screen starts is captured instead of run, so the lookup cannot end
        // before the screen has gone through pause, stop, state save, restart and resume.
        ShadowPausedAsyncTask.overrideExecutor(lookups::add);
        Intent intent = new Intent(context, ArtistGetInfoActivity.class).putExtra("artist", "The Lanterns");
        ActivityController<ArtistGetInfoActivity> screen =
                Robolectric.buildActivity(ArtistGetInfoActivity.class, intent).setup();
        screen.pause().stop().saveInstanceState(new Bundle()).restart().resume();
        // The captured lookups then run on the real thread pool, so their result reaches the
        // resumed screen. The wait below passes only if that screen then adds the
        // NotFoundFragment.
        lookups.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);

        await(() -> screen.get().getSupportFragmentManager().findFragmentByTag("NotFoundFragment") != null);
    }

    @Test
    public void theWebPickerListsTheImagesTheSearchFinds() throws Exception {
        Intent intent = new Intent(context, GoogleArtPickerActivity.class).putExtra("searchtext", "Ada Quill");
        GoogleArtPickerActivity picker = Robolectric.buildActivity(GoogleArtPickerActivity.class, intent).setup().get();
        // Waits for the picker's result field to be filled before its adapter rows are counted.
        await(() -> picker.result != null);

        // The album cover and the artist's picture.
        assertEquals(2, picker.adapter.getCount());
        assertEquals("2 images found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theAlbumArtPickerFindsTheAlbumsCoverAndPickingItMakesItTheAlbumArt() throws Exception {
        long id = albumId("First Steps");
        Intent intent = new Intent(context, AlbumArtPickerActivity.class).putExtra("album", "First Steps")
                .putExtra("artist", "Ada Quill").putExtra("albumid", id);
        AlbumArtPickerActivity picker = Robolectric.buildActivity(AlbumArtPickerActivity.class, intent).setup().get();
        GridView grid = picker.findViewById(R.id.artpickergrid);
        // The grid has no rows until the lookup ends, so a count above zero shows that results
        // have arrived.
        await(() -> grid.getAdapter().getCount() > 0);

        // The album's cover (red) first, then the artist's picture; a tap on the cover once it is in.
        assertEquals("2 images found", ShadowToast.getTextOfLatestToast());
        // getView(0) builds the cell that is clicked later. The adapter's files array is private,
        // so the wait reads it through ReflectionHelpers until slot 0 is filled.
        View cover = grid.getAdapter().getView(0, null, grid);
        await(() -> ((File[]) ReflectionHelpers.getField(grid.getAdapter(), "files"))[0] != null);
        cover.performClick();
        // Picking ends the activity with success set to true in the result intent. The stored art
        // is then checked with the same red thresholds as the internet path.
        await(picker::isFinishing);
        assertTrue(shadowOf(picker).getResultIntent().getBooleanExtra("success", false));
        int stored = centre(AlbumArtHelper.getAlbumArt(context, id, 64, 64));
        assertTrue(Color.red(stored) > 180 && Color.green(stored) < 60 && Color.blue(stored) < 60);
    }

    @Test
    public void theAlbumArtPickerTellsNoneFoundForAnAlbumTheWebDoesntKnow() throws Exception {
        Intent intent = new Intent(context, AlbumArtPickerActivity.class).putExtra("album", "Back Roads")
                .putExtra("artist", "The Lanterns");
        AlbumArtPickerActivity picker = Robolectric.buildActivity(AlbumArtPickerActivity.class, intent).setup().get();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("0 images found", ShadowToast.getTextOfLatestToast());
        // An album the web does not know must not count as an error: only the zero-count toast
        // appears, and no TechnicalErrorDialog is added.
        assertNull(picker.getSupportFragmentManager().findFragmentByTag("TechnicalErrorDialog"));
    }

    /**
     * Works like a boolean supplier but may throw checked exceptions, so a condition can call
     * Future.get() directly.
     */
    private interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * Checks up to 250 times, sleeping 20 ms and idling the main looper between checks, which
     * gives about 5 s in all. Idling runs main-thread work posted by background tasks. The final
     * assertTrue fails the test if the condition still does not hold.
     */
    private static void await(Condition done) throws Exception {
        for (int i = 0; i < 250 && !done.holds(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.holds());
    }
}
