/*
 * Robolectric tests of the play statistics kept behind MusicStatsUris.EXTERNAL_URI, read through
 * stats(), which finds a row by the track's file path. The first test plays the folder through a
 * MediaPlaybackService and lets the looper run the first track to its end, then rates and skips
 * the second. The second test puts an iTunes XML library in the Stats folder and imports it
 * through MusicLibraryPreferenceFragment. It then exports the stats, wipes them and imports the
 * exported copy. Asynchronous steps are awaited through waitFor, which fails the test on timeout.
 */
package com.lorvirel.playerprp.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.android.providers.media.MediaProvider;
import com.lorvirel.playerprp.IPlaybackService;
import com.lorvirel.playerprp.MediaPlaybackService;
import com.lorvirel.playerprp.MediaPlaybackServiceStub;
import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.settings.MusicLibraryPreferenceFragment;
import com.lorvirel.playerprp.settings.PlayerProSettingsActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The play statistics (music/PlayerProProvider) as the playback service and the music library
 * settings fill them, over the test folder's tracks.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicStatsTest {
	/**
	 * Absolute, so paths built from it equal the data paths the stats rows are keyed by.
	 */
	private static final File MUSIC = new File("src/test/resources/music").getAbsoluteFile();
	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
	private ServiceController<MediaPlaybackService> controller;

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MediaProvider.register(MUSIC);
	}

	@After
	public void tearDown() {
		// Only the first test creates a service; the other leaves the controller null.
		if (controller != null) {
			controller.destroy();
		}
	}

	/** rating, play count, skip count and location of a track's stats row; null without one. */
	private Object[] stats(String path) {
		try (Cursor c = resolver.query(MusicStatsUris.EXTERNAL_URI,
				new String[] {"rating", "play_count", "skip_count", "location"}, "data=?", new String[] {path}, null)) {
			// Values follow the projection order: 0 rating, 1 play count, 2 skip count, 3
			// location. Only the first matching row is read.
			return c.moveToFirst() ? new Object[] {c.getInt(0), c.getInt(1), c.getInt(2), c.getString(3)} : null;
		}
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Each of up to 250 passes sleeps 20 ms of real time and advances the looper 500 ms, so
		// the looper can move on up to 125 seconds in all; the assert fails the test if done never
		// holds.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void aTrackPlayedToItsEndCountsAPlayAndASkippedOneASkip() throws Exception {
		controller = Robolectric.buildService(MediaPlaybackService.class).create();
		IPlaybackService service = MediaPlaybackServiceStub.asInterface(controller.get().onBind(new Intent()));
		service.open(MusicUtils.getTrackIdsForFolder(RuntimeEnvironment.getApplication(), null), 0);
		service.play();
		// The service's data string is the key stats() matches in the data column.
		String first = service.getData();
		// the first track plays to its end
		ShadowLooper.idleMainLooper(service.duration() + 500, TimeUnit.MILLISECONDS);
		String second = service.getData();
		// The rating goes to the track now current, the second one.
		service.setRating(4);
		service.next();
		ShadowLooper.idleMainLooper();

		assertEquals(1, stats(first)[1]);
		assertEquals(0, stats(first)[2]);
		// rated in the player (stored as 0..255), then skipped
		assertEquals(4 * 255 / 5, stats(second)[0]);
		assertEquals(0, stats(second)[1]);
		assertEquals(1, stats(second)[2]);
	}

	@Test
	public void statsExportedAsItunesXmlImportBack() throws Exception {
		// mkdirs also makes missing parent folders; its result is not checked, and the write below
		// throws if the folder could not be made.
		File stats = new File(Environment.getExternalStorageDirectory(), "PlayerPro/Stats");
		stats.mkdirs();
		// An iTunes library: the first track has its location in iTunes, the second has none.
		Files.write(new File(stats, "Library.xml").toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<!DOCTYPE plist PUBLIC \"-//Apple Computer//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n"
				+ "<plist version=\"1.0\"><dict><key>Tracks</key><dict>\n"
				+ "<key>1</key><dict><key>Name</key><string>Copper Road</string><key>Artist</key><string>The Lanterns</string>"
				+ "<key>Album</key><string>Night Market</string><key>Play Count</key><integer>7</integer>"
				+ "<key>Rating</key><integer>60</integer><key>Location</key><string>file://localhost/Music/Copper%20Road.mp3</string></dict>\n"
				+ "<key>2</key><dict><key>Name</key><string>Slow River</string><key>Artist</key><string>Dee Marlow</string>"
				+ "<key>Album</key><string>Quiet Rooms</string><key>Rating</key><integer>80</integer></dict>\n"
				+ "</dict></dict></plist>\n").getBytes(StandardCharsets.UTF_8));
		// Built from the absolute MUSIC so they match the data column.
		String copper = new File(MUSIC, "Copper Road.mp3").getPath();
		String slow = new File(MUSIC, "Slow River.mp3").getPath();

		PlayerProSettingsActivity activity = Robolectric.buildActivity(PlayerProSettingsActivity.class).setup().get();
		((PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settings_container))
				.findPreference("music_library").performClick();
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		activity.getSupportFragmentManager().executePendingTransactions();
		MusicLibraryPreferenceFragment library = (MusicLibraryPreferenceFragment)
				activity.getSupportFragmentManager().findFragmentById(R.id.settings_container);

		// The import finishes asynchronously, so the rows are awaited rather than read at once.
		library.onImportMethodSelected(1);
		waitFor(() -> stats(copper) != null && stats(slow) != null);
		// 60 of 100 is 153 of 255; the second track has no location of its own
		assertEquals(153, stats(copper)[0]);
		assertEquals("file://localhost/Music/Copper%20Road.mp3", stats(copper)[3]);
		// The second track gets a stats row from its rating but keeps a null location.
		assertNull(stats(slow)[3]);

		library.onExportFormatSelected(0);
		// The toast text for a count of one, matching the single track that has a location.
		String oneExported = activity.getResources().getQuantityString(R.plurals.musicstats_export_success, 1, 1);
		waitFor(() -> oneExported.equals(ShadowToast.getTextOfLatestToast()));

		// The stats are lost; the exported file, put back in the folder, brings them back: only
		// the tracks iTunes knows the location of go into an iTunes file.
		resolver.delete(MusicStatsUris.EXTERNAL_URI, null, null);
		// Files.copy throws FileAlreadyExistsException if Restore.xml is already there, and a
		// NullPointerException follows if first finds no exported file.
		Files.copy(first(stats, "exported_").toPath(), new File(stats, "Restore.xml").toPath());
		library.onImportMethodSelected(1);
		waitFor(() -> stats(copper) != null);
		assertEquals(153, stats(copper)[0]);
		// The play count of 7 came from the first XML and survived the export round trip.
		assertEquals(7, stats(copper)[1]);
		assertNull(stats(slow));
	}

	private static File first(File folder, String prefix) {
		// listFiles gives no defined order, so if several names share the prefix, any one may be
		// returned; null comes back when none matches.
		for (File f : folder.listFiles()) {
			if (f.getName().startsWith(prefix)) {
				return f;
			}
		}
		return null;
	}
}
