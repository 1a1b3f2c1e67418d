/*
 * Checks four ways art reaches the app: a folder image picked up by a queued WorkManager job, a
 * track's embedded picture offered in the art picker, the loader preferring a track's own picture,
 * and the cropper saving a smaller image. Tests copy the test album into a temp folder, write
 * solid red JPEGs with image, tag tracks through jaudiotagger and register the folder with
 * MediaProvider before asking for art. await waits for asynchronous work by idling the main looper
 * between short sleeps. Results are judged by pixel thresholds or bitmap size, since JPEG encoding
 * shifts exact values.
 */
package com.lorvirel.playerprp.artwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import com.android.providers.media.EmbeddedPictureRetriever;
import com.android.providers.media.MediaProvider;
import com.lorvirel.playerprp.artwork.model.ImageSize;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.ArtworkFactory;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics mode gives real bitmap pixels and JPEG encoding, and the config installs
 * EmbeddedPictureRetriever as a shadow for every test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = EmbeddedPictureRetriever.class)
public class ArtworkTest {
    @Rule public TemporaryFolder temp = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Empties the artwork cache, so art fetched in one test cannot answer a lookup in the
        // next.
        ArtworkCache.clearAll();
    }

    @Test
    public void folderImageBesideTheTracksBecomesTheAlbumArt() throws Exception {
        File album = albumFolder();
        image(new File(album, "folder.jpg"), 200, 200);
        MediaProvider.register(album);
        long albumId = albumIdOf(album);
        // Before any job runs, the cache holds no art for the album and reports that a fetch is
        // needed.
        assertTrue(ArtworkCache.getAlbumArtwork(context, albumId, 64, 64).needsFetch);

        WorkManagerImpl.setDelegate(null);
        // setDelegate(null) lets initialize run again, and Runnable::run makes WorkManager execute
        // each job on the enqueuing thread.
        WorkManager.initialize(context, new Configuration.Builder().setExecutor(Runnable::run).build());
        ArtworkService.queueAlbum(albumId);
        // Waits until every job tagged album has finished, not merely started.
        await(() -> finished("album"));

        ArtworkResult art = ArtworkCache.getAlbumArtwork(context, albumId, 64, 64);
        Bitmap shown = ((BitmapDrawable) art.drawable).getBitmap();
        // Checks the centre pixel against thresholds rather than exact values, since JPEG
        // compression moves pure red slightly.
        int pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 60);
    }

    @Test
    public void embeddedPictureIsOfferedInThePicker() throws Exception {
        File album = albumFolder();
        // A 120 by 120 picture written only into the first track's tag.
        File picture = image(temp.newFile("cover.jpg"), 120, 120);
        AudioFile track = AudioFileIO.read(new File(album, "01 Morning Light.mp3"));
        Tag tag = track.getTagOrCreateAndSetDefault();
        tag.setField(ArtworkFactory.createArtworkFromFile(picture));
        // commit writes the tag into the copied file, so the picture is in the file when the
        // folder is registered.
        track.commit();
        MediaProvider.register(album);

        Intent intent = new Intent(context, ArtPickerActivity.class).putExtra("source", 15421)
                .putExtra("albumid", albumIdOf(album)).putExtra("album", "First Steps");
        ArtPickerActivity picker = Robolectric.buildActivity(ArtPickerActivity.class, intent).setup().get();
        // Waits until the picker lists something; the exact count is asserted afterwards.
        await(() -> picker.adapter.getCount() > 0);

        assertEquals(1, picker.adapter.getCount());
        // Reads the latest toast Robolectric recorded.
        assertEquals("1 image found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nowPlayingLoaderPrefersTheTrackPicture() throws Exception {
        File album = albumFolder();
        File track = new File(album, "02 Evening Tide.mp3");
        AudioFile audio = AudioFileIO.read(track);
        audio.getTagOrCreateAndSetDefault().setField(
                ArtworkFactory.createArtworkFromFile(image(temp.newFile("tide.jpg"), 90, 90)));
        audio.commit();
        MediaProvider.register(album);

        ArtworkItem art = ArtworkLoader.loadArtwork(context, null,
                new ArtRequest(albumIdOf(album), -1L, null, track.getPath(), true, 90, false));
        assertTrue(art.albumArtFound);
        // A width of 90 matches the picture written into this track's tag.
        assertEquals(90, art.bitmap.getWidth());
    }

    @Test
    public void croppingSavesTheCroppedImage() throws Exception {
        // The art is stored under the same id and name that the cropper intent below carries.
        assertTrue(ArtworkHelper.writeArtworkFromFile(context, 7, "Crop Artist",
                image(temp.newFile("artist.jpg"), 300, 150)));
        Intent intent = new Intent(context, ArtCropperActivity.class).putExtra("artistid", 7L)
                .putExtra("artist", "Crop Artist");
        ArtCropperActivity cropper = Robolectric.buildActivity(ArtCropperActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        // Passes null for the View argument.
        cropper.artEditorSave(null);
        // The cropper finishes once saving is done, and only then is its result intent checked.
        await(cropper::isFinishing);

        assertTrue(shadowOf(cropper).getResultIntent().getBooleanExtra("success", false));
        Bitmap saved = ArtworkHelper.loadArtwork(7L, "Crop Artist", ImageSize.LARGE);
        // Being strictly smaller than the 300 by 150 source in both dimensions shows that the
        // cropped image was stored, not the original.
        assertTrue(saved.getWidth() < 300 && saved.getHeight() < 150);
    }

    private File albumFolder() throws Exception {
        File album = temp.newFolder("First Steps");
        // Copies only the top-level files of the resource album into a folder of the same name.
        for (File f : new File("src/test/resources/music/First Steps").listFiles()) {
            Files.copy(f.toPath(), new File(album, f.getName()).toPath());
        }
        return album;
    }

    private static File image(File file, int width, int height) throws Exception {
        // A single solid colour makes the centre-pixel check independent of how the image is
        // scaled or cropped.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private long albumIdOf(File folder) {
        try (Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {"album_id"}, "_data LIKE ?", new String[] {folder.getPath() + "/%"}, null)) {
            assertTrue(c.moveToFirst());
            return c.getLong(0);
        }
    }

    private static boolean finished(String tag) {
        try {
            List<WorkInfo> infos = WorkManager.getInstance().getWorkInfosByTag(tag).get();
            for (WorkInfo info : infos) {
                // Any unfinished job makes the answer false.
                if (!info.getState().isFinished()) return false;
            }
            // An empty list also gives false, so await keeps waiting while the job is not yet
            // enqueued.
            return !infos.isEmpty();
        } catch (Exception e) {
            // Turns the future's checked exceptions into a test failure, since a BooleanSupplier
            // cannot throw them.
            throw new AssertionError(e);
        }
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 rounds of 10 ms, about ten seconds; idling before each sleep delivers
        // main-thread work, and one more idle before the final check runs work posted in the last
        // round.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(done.getAsBoolean());
    }
}
