/*
 * Exercises the player screen against a MediaPlaybackService that each test builds itself and
 * hands to the activity's bind call. The test and the screen therefore drive the same service.
 * setUp copies the test music into a temporary folder and registers that copy with MediaProvider,
 * so tests can write beside the tracks. Most tests first fill and start the queue through the
 * binder, then open the activity. After a click, waitFor polls while it idles the main looper,
 * because skips and lyric loading finish later than the click.
 */
package com.lorvirel.playerprp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v7.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.lorvirel.playerprp.track.DisplayLyricsActivity;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The player screen over the media stand-in's four tracks (copied, so files can be added), with the playback service bound. */
@RunWith(RobolectricTestRunner.class)
public class MediaPlaybackActivityTest {
	/**
	 * TemporaryFolder makes a fresh folder for each test and deletes it afterwards, so a .lyr file
	 * written by one test never reaches another or the resources tree.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<MediaPlaybackService> service;
	private IPlaybackService binder;
	private File music;

	@Before
	public void setUp() throws Exception {
		music = temp.newFolder("music");
		copy(new File("src/test/resources/music"), music);
		// The media store indexes the copy, not src/test/resources, so every path the service
		// reports lies inside the writable temporary folder.
		MediaProvider.register(music);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		service = Robolectric.buildService(MediaPlaybackService.class).create();
		// A typed proxy to the service, used by the tests to set up and check playback directly.
		binder = MediaPlaybackServiceStub.asInterface(service.get().onBind(new Intent()));
		// Any bindService call from the activity to this component gets the binder of the service
		// built above, so screen and test share one player.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlaybackService.class),
				service.get().onBind(new Intent()));
	}

	/**
	 * Recurses into subfolders, creating each one before copying into it; REPLACE_EXISTING lets a
	 * file already at the target be overwritten.
	 */
	private static void copy(File from, File to) throws Exception {
		for (File f : from.listFiles()) {
			File target = new File(to, f.getName());
			if (f.isDirectory()) {
				target.mkdir();
				copy(f, target);
			} else {
				Files.copy(f.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	@After
	public void tearDown() {
		service.destroy();
	}

	private MediaPlaybackActivity open(Intent intent) {
		// setup() takes the activity through create, start and resume; the idle afterwards runs
		// whatever those steps posted, such as the service connection callback.
		ActivityController<MediaPlaybackActivity> controller = Robolectric.buildActivity(MediaPlaybackActivity.class,
				intent).setup();
		ShadowLooper.idleMainLooper();
		return controller.get();
	}

	/**
	 * Polls up to 200 times at 10 ms, about two seconds, idling the main looper between checks;
	 * the final assertTrue fails the test if the condition never came true.
	 */
	private void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !condition.call(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(condition.call());
	}

	private String text(MediaPlaybackActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void playQueue() throws Exception {
		// Passing null gives the ids of every track in the registered folder (four here), and
		// playback starts at index 0.
		binder.open(MusicUtils.getTrackIdsForFolder(app, null), 0);
		binder.play();
	}

	@Test
	public void showsThePlayingTrackAndNextMovesOn() throws Exception {
		playQueue();
		final MediaPlaybackActivity activity = open(new Intent());
		assertEquals(binder.getTrackName(), text(activity, R.id.mp_nowplaying_title));
		assertEquals(binder.getArtistName(), text(activity, R.id.mp_nowplaying_artist));
		// The counter shows the one-based queue position over the queue length: the first of four
		// tracks.
		assertEquals("1/4", text(activity, R.id.mp_tracknum));

		activity.findViewById(R.id.mp_control_next).performClick();
		// The skip runs off the main thread; the screen follows the service's track change.
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return "2/4".equals(text(activity, R.id.mp_tracknum));
			}
		});
		// After one skip the zero-based queue position is 1, which matches the screen's "2/4".
		assertEquals(1, binder.getQueuePosition());
		assertEquals(binder.getTrackName(), text(activity, R.id.mp_nowplaying_title));
	}

	@Test
	public void viewIntentPlaysTheAudioFile() throws Exception {
		// Takes the name of the first .mp3 listed in the resources folder and points to the file
		// of that name in the copy, because only the copy is indexed.
		File file = new File(music, new File("src/test/resources/music").list((d, n) -> n.endsWith(".mp3"))[0]);
		MediaPlaybackActivity activity = open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)));
		assertTrue(binder.isPlaying());
		// The file is played as the media store's entry for it.
		Cursor track = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE},
				MediaStore.Audio.Media.DATA + "=?", new String[] {file.getAbsolutePath()}, null);
		// The query matches on the absolute path of the copied file, so it returns the single
		// store row for that file.
		track.moveToFirst();
		assertEquals(track.getLong(0), binder.getAudioId());
		assertEquals(track.getString(1), text(activity, R.id.mp_nowplaying_title));
		track.close();
		// The intent is used up, so coming back to the screen does not open the file again.
		assertEquals(null, activity.getIntent().getData());
	}

	@Test
	public void savesTheQueueAsANewPlaylist() throws Exception {
		playQueue();
		MediaPlaybackActivity activity = open(new Intent());
		// The item id the activity answers by showing the dialog fragment tagged
		// CreatePlaylistFragment.
		activity.onOptionsItemSelected(new RoboMenuItem(53));
		ShadowLooper.idleMainLooper();
		DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("CreatePlaylistFragment");
		assertNotNull(dialog);
		((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		Cursor playlists = app.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
				new String[] {MediaStore.Audio.Playlists._ID}, null, null, null);
		// The store held no playlists before, so exactly one row shows that one playlist was
		// created.
		assertEquals(1, playlists.getCount());
		playlists.moveToFirst();
		long id = playlists.getLong(0);
		playlists.close();
		// The new playlist holds every track of the four-track queue.
		assertEquals(4, MusicUtils.getSongListForPlaylist(app, id, null).length);
	}

	@Test
	public void sleepTimerStopsPlaybackWhenItEnds() throws Exception {
		playQueue();
		MediaPlaybackActivity activity = open(new Intent());
		// The item id that opens the sleep timer dialog, fetched below as the latest dialog.
		activity.onOptionsItemSelected(new RoboMenuItem(50));
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// One minute: down from the stored timeout to the least, 1, with the -5 and -1 buttons.
		for (int i = 0; i < 40; i++) {
			dialog.findViewById(R.id.sleep_minusfive).performClick();
		}
		for (int i = 0; i < 5; i++) {
			dialog.findViewById(R.id.sleep_minusone).performClick();
		}
		// Non-digits are stripped because the label may hold words around the minute count.
		assertEquals("1", text(dialog, R.id.sleep_timeout).replaceAll("\\D", ""));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Setting the timer does not stop playback by itself.
		assertTrue(binder.isPlaying());

		// Advancing the looper clock by 61 seconds carries it past the one-minute timer, so the
		// pending stop runs.
		ShadowLooper.idleMainLooper(61, java.util.concurrent.TimeUnit.SECONDS);
		assertFalse(binder.isPlaying());
	}

	private String text(AlertDialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void lyricsFromALyrFileBesideTheTrackAreShown() throws Exception {
		playQueue();
		// The track repeats should the device's player reach its end meanwhile.
		binder.setRepeatMode(1);
		String path = binder.getData();
		// The lyrics file shares the track's path with its extension replaced: for example, a
		// track ending "Song.mp3" gets "Song.lyr".
		FileWriter lyr = new FileWriter(path.substring(0, path.lastIndexOf('.')) + ".lyr");
		lyr.write("First line of the song\nSecond line\n");
		lyr.close();
		MediaPlaybackActivity activity = open(new Intent());
		activity.findViewById(R.id.mp_shortcut_viewlyrics).performClick();
		// Robolectric records the started activity instead of launching it, so the lyrics screen
		// is built from the recorded intent on the next line.
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(DisplayLyricsActivity.class.getName(), started.getComponent().getClassName());

		final DisplayLyricsActivity lyrics = Robolectric.buildActivity(DisplayLyricsActivity.class, started).setup().get();
		final WebView page = (WebView) lyrics.findViewById(R.id.lyrics_view);
		// The lyrics page is loaded later, so the test waits until the WebView has received its
		// loadDataWithBaseURL call.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(page).getLastLoadDataWithBaseURL() != null;
			}
		});
		String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
		// Each newline of the .lyr file appears as a <br/> in the page.
		assertTrue(html, html.contains("First line of the song<br/>Second line"));
		assertTrue(html, html.contains(binder.getTrackName()));
	}
}
