/*
 * Robolectric tests of EditActivity. Before every test, the test music is copied into a temporary
 * folder and registered with MediaProvider, so the tags written never touch the resources. A test
 * opens the editor with intent extras, either one track's id and path, or an album's id, name and
 * track ids for a group edit. It then waits for the background tag read to fill the fields,
 * changes them and calls tagEditorSave, and waits for the editor to finish. Finally it checks the
 * result intent, the files' tags read with jaudiotagger, and the media store's rows after the
 * rescan.
 */
package com.lorvirel.playerprp.tageditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.android.providers.media.MediaProvider;
import com.lorvirel.playerprp.R;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The tag editor as the browsers start it, over copies of the test music: it writes the files and
 * has the media store (the stand-in) scan them again.
 */
@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {
    /**
     * The fields the group-edit test snapshots; their order fixes the line order in the text that
     * fields() returns.
     */
    private static final FieldKey[] FIELDS = {FieldKey.TITLE, FieldKey.ARTIST, FieldKey.ALBUM, FieldKey.ALBUM_ARTIST,
        FieldKey.COMPOSER, FieldKey.GENRE, FieldKey.YEAR, FieldKey.TRACK, FieldKey.COMMENT, FieldKey.LYRICS};

    @Rule
    public final TemporaryFolder temp = new TemporaryFolder();
    /**
     * The application's resolver, through which queries reach the registered MediaProvider.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private File music;

    @Before
    public void copyMusic() throws Exception {
        // A fresh folder for every test, removed by the TemporaryFolder rule afterwards, so edits
        // in one test never reach another.
        music = temp.newFolder("music");
        File source = new File("src/test/resources/music");
        // Files.walk also yields directories; the filter keeps only files, and the missing
        // directories are recreated by mkdirs below.
        for (File file : Files.walk(source.toPath()).map(p -> p.toFile()).filter(File::isFile)
                .collect(Collectors.toList())) {
            // Relativize keeps the sub-folder, so "First Steps/01 Morning Light.mp3" lands at the
            // same relative place in the copy.
            File copy = new File(music, source.toPath().relativize(file.toPath()).toString());
            copy.getParentFile().mkdirs();
            Files.copy(file.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // Registering the copy makes every track's _data path point into the temporary folder.
        MediaProvider.register(music);
        // a phone's shared storage, where the app keeps a picked picture's copy
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void editingATrackWritesItsTitleAndArtistAndTheLibraryListsThemAfterTheRescan() throws Exception {
        File track = new File(music, "Slow River.mp3");
        // A _data match yields this file's single row, so element 0 is its id.
        long id = trackIds("_data=?", track.getAbsolutePath())[0];
        EditActivity activity = open(new Intent().putExtra("trackid", id).putExtra("trackpath", track.getAbsolutePath()));
        EditText title = activity.findViewById(R.id.tracktitle);
        // Fields fill from a background read of the file, so the title appears only once that read
        // is done.
        await(() -> "Slow River".equals(title.getText().toString()));

        title.setText("Fast River");
        ((EditText) activity.findViewById(R.id.trackartist)).setText("Dee Marlowe");
        activity.tagEditorSave(null);
        await(activity::isFinishing);

        // One file retagged.
        assertResult(activity, 1);
        Tag tag = AudioFileIO.read(track).getTag();
        assertEquals("Fast River", tag.getFirst(FieldKey.TITLE));
        assertEquals("Dee Marlowe", tag.getFirst(FieldKey.ARTIST));
        // The album was not touched, so it keeps the value already in the file.
        assertEquals("Quiet Rooms", tag.getFirst(FieldKey.ALBUM));
        // The media store's row shows the new title and artist only after the rescan that the save
        // starts.
        try (Cursor c = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {"title", "artist"},
                "_id=" + id, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Fast River", c.getString(0));
            assertEquals("Dee Marlowe", c.getString(1));
        }
    }

    @Test
    public void turnedWhileTheLibraryRescansTheEditorStillCloses() throws Exception {
        File track = new File(music, "Slow River.mp3");
        ActivityController<EditActivity> editor = Robolectric.buildActivity(EditActivity.class, new Intent()
                .putExtra("trackid", trackIds("_data=?", track.getAbsolutePath())[0])
                .putExtra("trackpath", track.getAbsolutePath())).setup();
        EditText title = editor.get().findViewById(R.id.tracktitle);
        await(() -> "Slow River".equals(title.getText().toString()));
        title.setText("Fast River");
        editor.get().tagEditorSave(null);
        // Waits until the save has created scanTask and the task reports state 1, so the recreate
        // below happens during that task.
        await(() -> editor.get().scanTask != null && editor.get().scanTask.getState() == 1);

        // recreate destroys the activity and builds a new one, as turning the phone does;
        // editor.get() now returns the new instance, which must still finish with the result.
        editor.recreate();
        await(editor.get()::isFinishing);
        assertResult(editor.get(), 1);
    }

    @Test
    public void aGroupEditOfAnAlbumsGenreChangesEachOfItsTracksAndNothingElse() throws Exception {
        // Both First Steps tracks, ordered by _id.
        long[] ids = trackIds("album=?", "First Steps");
        long albumId;
        // The album's id is read from the first track's row, since the group edit is opened by
        // album id.
        try (Cursor c = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {"album_id"},
                "_id=" + ids[0], null, null)) {
            c.moveToFirst();
            albumId = c.getLong(0);
        }
        // The two album tracks come first and two tracks from other albums after; the check below
        // relies on this order.
        List<File> files = Arrays.asList(new File(music, "First Steps/01 Morning Light.mp3"),
                new File(music, "First Steps/02 Evening Tide.mp3"), new File(music, "Copper Road.mp3"),
                new File(music, "Slow River.mp3"));
        // A snapshot of every field of the four files, taken before the edit.
        List<String> before = files.stream().map(EditActivityTest::fields).collect(Collectors.toList());
        EditActivity activity = open(new Intent().putExtra("albumid", albumId).putExtra("trackalbum", "First Steps")
                .putExtra("trackids", ids));
        EditText genre = activity.findViewById(R.id.trackgenre);
        // Folk is the album's current genre, shown once the group's tags are read.
        await(() -> "Folk".equals(genre.getText().toString()));

        ((CheckBox) activity.findViewById(R.id.trackgenre_check)).setChecked(true);
        // Only the checked genre field is written to the group.
        genre.setText("Ambient");
        activity.tagEditorSave(null);
        await(activity::isFinishing);

        // Two files retagged, the album's two tracks.
        assertResult(activity, 2);
        for (int i = 0; i < files.size(); i++) {
            // Example: the first two snapshots change their line GENRE=Folk to GENRE=Ambient and
            // keep every other line; the last two must be byte-for-byte the same text.
            String expected = i < 2 ? before.get(i).replace("GENRE=Folk", "GENRE=Ambient") : before.get(i);
            assertEquals(expected, fields(files.get(i)));
        }
        long ambient;
        // The rescan must have created a genre named Ambient in the media store.
        try (Cursor c = resolver.query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, new String[] {"_id"},
                "name=?", new String[] {"Ambient"}, null)) {
            assertTrue(c.moveToFirst());
            ambient = c.getLong(0);
        }
        try (Cursor c = resolver.query(MediaStore.Audio.Genres.Members.getContentUri("external", ambient),
                new String[] {"title"}, null, null, "title")) {
            // That genre holds exactly the two retagged tracks.
            assertEquals(2, c.getCount());
        }
    }

    @Test
    public void artworkPickedFromAPictureReplacesTheFilesArtwork() throws Exception {
        File track = new File(music, "Copper Road.mp3");
        // Gives the file an old cover first, so the test can show it is replaced, not joined by a
        // second picture.
        AudioFile audio = AudioFileIO.read(track);
        audio.getTagOrCreateAndSetDefault().setField(ArtworkFactory.createArtworkFromFile(
                new File("src/test/resources/artwork/old_cover.png")));
        audio.commit();
        // The picked picture is a copy in the temporary folder, as a file uri will name it.
        File picture = temp.newFile("cover.png");
        Files.copy(new File("src/test/resources/artwork/cover.png").toPath(), picture.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        EditActivity activity = open(new Intent().putExtra("trackid", trackIds("_data=?", track.getAbsolutePath())[0])
                .putExtra("trackpath", track.getAbsolutePath()));
        TextView size = activity.findViewById(R.id.trackartworkdimen);
        // The old cover's size is shown once the file's tags are read.
        await(() -> "24x24".equals(size.getText().toString()));

        pickPicture(activity, Uri.fromFile(picture));
        // The picked picture's size shows as soon as the pick is answered, before any save.
        assertEquals("48x40", size.getText().toString());
        activity.tagEditorSave(null);
        await(activity::isFinishing);

        assertResult(activity, 1);
        List<Artwork> artwork = AudioFileIO.read(track).getTag().getArtworkList();
        // Exactly one picture remains, and it holds the picked file's bytes unchanged.
        assertEquals(1, artwork.size());
        assertArrayEquals(Files.readAllBytes(picture.toPath()), artwork.get(0).getBinaryData());
    }

    @Test
    public void aGalleryPictureWhosePathCannotBeOpenedIsReadThroughItsUri() throws Exception {
        File track = new File(music, "Copper Road.mp3");
        EditActivity activity = open(new Intent().putExtra("trackid", trackIds("_data=?", track.getAbsolutePath())[0])
                .putExtra("trackpath", track.getAbsolutePath()));
        TextView size = activity.findViewById(R.id.trackartworkdimen);
        // This file has no artwork, so the size field shows the not-available text.
        await(() -> activity.getString(R.string.pickart_na).equals(size.getText().toString()));
        // The gallery names the picture's media store path, which this app may not open.
        Uri picture = Uri.parse("content://gallery/images/1");
        // Registers the gallery provider under the authority "gallery", so queries on the
        // picture's uri reach it.
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        // Opening the uri now streams cover.png's bytes, while the path the gallery reports does
        // not exist, so only a read through the uri gives a picture.
        shadowOf(resolver).registerInputStream(picture, new FileInputStream("src/test/resources/artwork/cover.png"));

        pickPicture(activity, picture);
        // The size comes from the bytes read through the uri.
        assertEquals("48x40", size.getText().toString());
    }

    /** A gallery app: a picture's row holds a path under its own storage. */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query gets one row holding the same path, whatever the uri, selection or
            // order.
            MatrixCursor row = new MatrixCursor(projection);
            row.addRow(new Object[] {"/storage/emulated/0/DCIM/Camera/cover.png"});
            return row;
        }

        @Override
        public String getType(Uri uri) {
            // Every uri is described as a PNG picture.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes change nothing: insert gives no uri, and delete and update report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The artwork's picker, then its row for a picture on the device, which the chooser answers with uri. */
    private static void pickPicture(EditActivity activity, Uri uri) {
        // Tapping the artwork opens a dialog listing the sources a picture can come from.
        activity.findViewById(R.id.trackartwork).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The source dialog opened by the tap is the latest dialog.
        ListView rows = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        ListAdapter items = rows.getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // Finds the device-storage row by its label, so the row's position does not matter.
            if (activity.getString(R.string.pick_art_src_sdcard).equals(items.getItem(i))) {
                shadowOf(rows).performItemClick(i);
            }
        }
        // The chooser the editor started for a result; answering it delivers the picture's uri
        // back to the editor.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Test
    public void savingWithNothingChangedLeavesTheFileAlone() throws Exception {
        File track = new File(music, "Copper Road.mp3");
        // The file's bytes before opening, compared after saving.
        byte[] bytes = Files.readAllBytes(track.toPath());
        EditActivity activity = open(new Intent().putExtra("trackid", trackIds("_data=?", track.getAbsolutePath())[0])
                .putExtra("trackpath", track.getAbsolutePath()));
        EditText title = activity.findViewById(R.id.tracktitle);
        await(() -> "Copper Road".equals(title.getText().toString()));

        // No await follows: the check below shows the editor is already finishing when
        // tagEditorSave returns.
        activity.tagEditorSave(null);

        assertTrue(activity.isFinishing());
        // Zero files retagged, yet the result still reports success.
        assertResult(activity, 0);
        assertArrayEquals(bytes, Files.readAllBytes(track.toPath()));
    }

    @Test
    public void aFileThatCannotBeReadIsReportedAndTheEditorCloses() throws Exception {
        File broken = new File(music, "Broken.mp3");
        // Three bytes are not an audio file jaudiotagger can read, and the track id 99 matches
        // nothing in the store.
        Files.write(broken.toPath(), new byte[] {1, 2, 3});
        EditActivity activity = open(new Intent().putExtra("trackid", 99L).putExtra("trackpath", broken.getAbsolutePath()));
        await(() -> ShadowDialog.getLatestDialog() != null);

        Dialog error = ShadowDialog.getLatestDialog();
        TextView message = error.findViewById(android.R.id.message);
        // The error message includes the broken file's path.
        assertEquals(activity.getString(R.string.edittrack_error, broken.getAbsolutePath()), message.getText().toString());
        ((AlertDialog) error).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work queued by the button, after which the editor is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    private EditActivity open(Intent intent) {
        return Robolectric.buildActivity(EditActivity.class, intent).setup().get();
    }

    private long[] trackIds(String selection, String arg) {
        try (Cursor c = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {"_id"}, selection,
                new String[] {arg}, "_id")) {
            // The array is sized from the row count; a selection matching nothing gives an empty
            // array, and callers that take element 0 then throw.
            long[] ids = new long[c.getCount()];
            for (int i = 0; c.moveToNext(); i++) {
                ids[i] = c.getLong(0);
            }
            return ids;
        }
    }

    private static void assertResult(Activity activity, int retagged) {
        Intent result = shadowOf(activity).getResultIntent();
        // The defaults, false for success and -1 for num, make a missing extra fail the checks.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(result.getBooleanExtra("success", false));
        assertEquals(retagged, result.getIntExtra("num", -1));
    }

    /** The file's text fields, one KEY=value a line. */
    private static String fields(File file) {
        // Checked jaudiotagger exceptions are wrapped in AssertionError so this can run inside the
        // stream map above, where a lambda cannot throw them.
        try {
            Tag tag = AudioFileIO.read(file).getTag();
            StringBuilder text = new StringBuilder();
            for (FieldKey key : FIELDS) {
                text.append(key).append('=').append(tag.getFirst(key)).append('\n');
            }
            return text.toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the main looper, its clock in small steps, while the editor's background work (tag
     * reading and writing, the media store's scan) goes on, until the condition holds (10 s at most).
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            // Both the looper's clock and real time move on, so delayed main-thread posts run and
            // background threads make progress between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
