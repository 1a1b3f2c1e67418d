/*
 * Robolectric tests that drive the settings activity the way a user would, by clicking preference
 * entries and dialog buttons, and then check where each change landed: the stored settings, a
 * bound playback service, the library's folder restriction, the art files on external storage and
 * the launcher's start screen. Every test begins in setUp, which resets WorkManager, registers the
 * test music with MediaProvider and brings the activity to resumed; tearDown clears the static
 * binder and destroys any service a test built. The helpers share the one activity field. After
 * every action they settle the main looper and pending fragment transactions, so the assertions
 * that follow see the screen that action produced.
 */
package com.lorvirel.playerprp.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.android.providers.media.MediaProvider;
import com.lorvirel.playerprp.BrowsingActivity;
import com.lorvirel.playerprp.IPlaybackService;
import com.lorvirel.playerprp.LibraryDrawer;
import com.lorvirel.playerprp.MediaPlaybackActivity;
import com.lorvirel.playerprp.MediaPlaybackService;
import com.lorvirel.playerprp.MediaPlaybackServiceStub;
import com.lorvirel.playerprp.MusicBrowserActivity;
import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.album.AlbumFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The settings screen as the player's menu opens it: its sub-screens, and settings that reach the
 * playback service, the library and the stored artwork.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerProSettingsActivityTest {
	/**
	 * Absolute, so the same path serves as the folder registered with MediaProvider and as the
	 * stored music folder, whose sub-folder path is compared to getMusicFolder later.
	 */
	private static final File MUSIC = new File("src/test/resources/music").getAbsoluteFile();

	private ActivityController<PlayerProSettingsActivity> controller;
	private PlayerProSettingsActivity activity;
	/**
	 * Set only by the tests that need a running playback service and null otherwise, which is why
	 * tearDown checks it.
	 */
	private ServiceController<MediaPlaybackService> service;

	@Before
	public void setUp() {
		// Robolectric runs every test in the same process, so the WorkManager left by an earlier
		// test is cleared first; without this, WorkManager.initialize would reject a second
		// initialization.
		WorkManagerImpl.setDelegate(null);
		WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().build());
		// Registers the test music as the media library's content; every track id and folder
		// listing below comes from it.
		MediaProvider.register(MUSIC);
		// setup() runs create, start and resume, so the root preference fragment already sits in
		// settings_container when a test starts.
		controller = Robolectric.buildActivity(PlayerProSettingsActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void tearDown() {
		// MusicUtils.service is static, so without this reset a binder set in one test would still
		// be reachable in the next.
		MusicUtils.service = null;
		if (service != null) {
			service.destroy();
		}
	}

	private void idle() {
		// Advances the main looper's clock by 500 ms to run delayed posts, then commits the
		// fragment transactions a click queued, then runs whatever those transactions posted.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		activity.getSupportFragmentManager().executePendingTransactions();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the main looper and the app's background loads run until the condition holds. */
	private void waitFor(BooleanSupplier done) throws InterruptedException {
		// Gives background work up to 250 rounds of 20 ms real sleep, about 5 s, idling the main
		// thread between rounds; a condition that is already true costs no wait.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private PreferenceFragmentCompat screen() {
		// The root and the sub-screens replace each other in the same container, so this returns
		// whichever screen is showing now.
		return (PreferenceFragmentCompat) activity.getSupportFragmentManager()
				.findFragmentById(R.id.settings_container);
	}

	/** Clicks a sub-screen's entry on the root list, as a finger would. */
	private PreferenceFragmentCompat open(String key) {
		screen().findPreference(key).performClick();
		idle();
		// Read again after idle so the caller gets the sub-screen the click opened, not the root
		// that was clicked.
		return screen();
	}

	private void click(PreferenceFragmentCompat fragment, String key) {
		fragment.findPreference(key).performClick();
		idle();
	}

	private AlertDialog dialog(String tag) {
		DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
		// The tag doubles as the failure message, so a missing dialog names itself.
		assertNotNull(tag, fragment);
		return (AlertDialog) fragment.getDialog();
	}

	private void ok(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Opens a list setting's dialog and taps the entry that reads entry. */
	private void choose(PreferenceFragmentCompat fragment, String key, String entry) {
		click(fragment, key);
		// The tag under which the support preference library shows a list preference's dialog.
		ListView list = dialog("android.support.v14.preference.PreferenceFragment.DIALOG").getListView();
		for (int i = 0; i < list.getCount(); i++) {
			// Rows are matched by their shown label through String.valueOf, because adapter items
			// are CharSequences; a row whose label matches is clicked.
			if (entry.equals(String.valueOf(list.getItemAtPosition(i)))) {
				list.performItemClick(null, i, i);
			}
		}
		idle();
		// getEntry returns the label of the preference's current value, so this confirms the tap
		// was stored and not only shown.
		assertEquals(entry, String.valueOf(((ListPreference) fragment.findPreference(key)).getEntry()));
	}

	@Test
	public void eachSubScreenOpensFromTheRootWithItsOwnPreferences() {
		// Each row holds the root entry's key, the fragment class expected to open, and a
		// preference found only on that screen.
		String[][] screens = {
				{"music_library", "MusicLibraryPreferenceFragment", "ratings_system"},
				{"browsers", "BrowsersPreferenceFragment", "use_album_browser"},
				{"look_and_feel_settings", "LookAndFeelFragment", "prefskin"},
				{"lockscreen_settings", "LockscreenPreferenceFragment", "lockscreen_exit_mode"},
				{"audio_settings", "SoundSettingsFragment", "auto_cfade_time"},
				{"headset_settings", "HeadsetPreferenceFragment", "headset_long_press"},
				{"shake_settings", "ShakeSettingsFragment", "shake_pause_upsidedown"},
				{"advanced_settings", "AdvancedSettingsFragment", "send_report"}};
		for (String[] s : screens) {
			PreferenceFragmentCompat sub = open(s[0]);
			assertEquals(s[1], sub.getClass().getSimpleName());
			assertEquals(s[0], sub.getPreferenceScreen().getKey());
			assertNotNull(sub.findPreference(s[2]));
			// another screen's preference is not on this one
			assertEquals(s[0].equals("advanced_settings"), sub.findPreference("ppo_version") != null);
			// Returns to the root, so the next round clicks the root's entry again rather than a
			// sub-screen's.
			activity.getSupportFragmentManager().popBackStackImmediate();
			assertEquals("PlayerProPreferenceFragment", screen().getClass().getSimpleName());
		}
		assertEquals("5.0", String.valueOf(open("advanced_settings").findPreference("ppo_version").getSummary()));
	}

	@Test
	public void rateAndForumHandTheirPagesToTheDevice() {
		click(screen(), "rate_playerpro");
		// getNextStartedActivity takes started intents in order, so the second call below sees the
		// forum's intent, not the market one.
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(Uri.parse("market://details?id=com.lorvirel.playerprp"), market.getData());
		click(screen(), "forum_playerpro");
		assertEquals("http", shadowOf(activity).getNextStartedActivity().getData().getScheme());
	}

	@Test
	public void pauseAfterEachTrackReachesTheRunningService() throws Exception {
		// Only created, not started; the test talks to it directly through its binder.
		service = Robolectric.buildService(MediaPlaybackService.class).create();
		IPlaybackService binder = MediaPlaybackServiceStub.asInterface(service.get().onBind(new Intent()));
		// Settings code reaches the service through this static field, so setting it is what lets
		// the checkbox change reach the running service.
		MusicUtils.service = binder;
		long[] tracks = MusicUtils.getTrackIdsForFolder(RuntimeEnvironment.getApplication(), null);
		// Queues the first two library tracks, starting at index 0, so there is a next track for
		// the service to move to.
		binder.open(new long[] {tracks[0], tracks[1]}, 0);
		binder.play();

		PreferenceFragmentCompat audio = open("audio_settings");
		click(audio, "pause_between_songs");
		assertTrue(((CheckBoxPreference) audio.findPreference("pause_between_songs")).isChecked());
		assertTrue(PlayerProSettings.forContext(activity).isPauseBetweenSongs());

		// the first track plays to its end: the service moves on to the second and waits
		ShadowLooper.idleMainLooper(binder.duration() + 1000, TimeUnit.MILLISECONDS);
		// Advancing past the first track's duration plus a second must land on the second track,
		// paused.
		assertEquals(tracks[1], binder.getAudioId());
		assertFalse(binder.isPlaying());
	}

	@Test
	public void choosingAMusicFolderRestrictsTheLibraryToIt() throws Exception {
		PlayerProSettings settings = PlayerProSettings.forContext(activity);
		settings.setMusicFolder(MUSIC.getPath());
		// Stored and flushed before the dialog opens, so the folder browser starts in the music
		// root.
		settings.flush();
		click(open("music_library"), "music_folder_selector");
		AlertDialog dialog = dialog("MusicFolderPreference");
		ListView list = (ListView) dialog.findViewById(android.R.id.list);
		// The folder's rows load in the background, so the adapter stays empty until they arrive.
		waitFor(() -> list.getAdapter().getCount() > 0);
		// rows: "..", the folder "First Steps", then the two songs of the root
		ArrayList<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			android.database.Cursor row = (android.database.Cursor) list.getAdapter().getItem(i);
			names.add(row.getString(row.getColumnIndexOrThrow("FILE_NAME")));
		}
		assertEquals(Arrays.asList("..", "First Steps", "Copper Road.mp3", "Slow River.mp3"), names);
		((CheckBox) dialog.findViewById(R.id.music_folder_activation)).performClick();
		// Row 1 is "First Steps"; clicking it enters that folder, which lists "..", and its two
		// songs, three rows in all.
		list.performItemClick(null, 1, 0);
		waitFor(() -> list.getAdapter().getCount() == 3);
		// Confirms the dialog so that activation and the chosen folder are written to the
		// settings.
		ok(dialog);

		File folder = new File(MUSIC, "First Steps");
		assertTrue(settings.isMusicFolderActivation());
		assertEquals(folder.getPath(), settings.getMusicFolder());
		// the library's readers (play all, the browsers) ask for the tracks of the stored folder
		long[] ids = MusicUtils.getTrackIdsForFolder(activity,
				settings.isMusicFolderActivation() ? settings.getMusicFolder() : null);
		// Only the two songs inside First Steps count, not the two at the root.
		assertEquals(2, ids.length);
	}

	@Test
	public void deletingStoredArtRemovesTheFilesAndTellsTheBrowsers() throws Exception {
		// the phone's shared storage is mounted, where the art is kept
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Album art lives under PlayerPro/Albums on external storage; artist art, made below,
		// lives under PlayerPro/Artists.
		File albums = new File(Environment.getExternalStorageDirectory(), "PlayerPro/Albums");
		albums.mkdirs();
		// art another test stored on the same shared storage is not this test's
		for (File old : albums.listFiles()) old.delete();
		// Two files for album 7 and one for album 9, all of which the delete must remove.
		new File(albums, "playerpro.album.7.jpg").createNewFile();
		new File(albums, "playerpro.album.7.png").createNewFile();
		new File(albums, "playerpro.album.9.jpg").createNewFile();
		File artist = new File(Environment.getExternalStorageDirectory(), "PlayerPro/Artists/playerpro.artist.3.jpg");
		artist.getParentFile().mkdirs();
		// Artist art that the album-art delete must leave in place.
		artist.createNewFile();
		ArrayList<Intent> told = new ArrayList<>();
		// Collects every local broadcast with the album-art-clear action, so the test can tell
		// when the delete has finished and how many times it was announced.
		android.support.v4.content.LocalBroadcastManager.getInstance(activity).registerReceiver(
				new android.content.BroadcastReceiver() {
					@Override public void onReceive(android.content.Context c, Intent i) { told.add(i); }
				}, new android.content.IntentFilter("com.lorvirel.playerprp.albumartclear"));

		click(open("browsers"), "album_browser_art_delete");
		ok(dialog("DeleteArtPreference"));
		// The broadcast arrives after the background delete, so waiting on it also waits for the
		// files to go.
		waitFor(() -> !told.isEmpty());

		// (the art other tests' background work stores meanwhile is not this test's)
		assertEquals("[]", java.util.Arrays.toString(albums.list((dir, name) -> name.matches("playerpro\\.album\\.[79]\\..*"))));
		assertTrue(artist.exists());
		assertEquals(1, told.size());
		assertEquals(activity.getResources().getQuantityString(R.plurals.delete_album_art_success, 2, 2),
				org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theLastBrowserTabStaysOn() {
		PlayerProSettings settings = PlayerProSettings.forContext(activity);
		// Leaves the album tab as the only browser tab switched on.
		settings.setTabs(new ArrayList<>(Arrays.asList(R.id.albumtab)));
		settings.flush();
		PreferenceFragmentCompat browsers = open("browsers");
		CheckBoxPreference albums = (CheckBoxPreference) browsers.findPreference("use_album_browser");
		assertTrue(albums.isChecked());

		// Trying to switch off the last tab keeps it checked and shows a warning instead.
		click(browsers, "use_album_browser");
		assertTrue(albums.isChecked());
		assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("MinBrowsersWarningFragment"));
		((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("MinBrowsersWarningFragment")).dismiss();
		idle();

		// with a second tab on, the first may go
		click(browsers, "use_artist_browser");
		click(browsers, "use_album_browser");
		assertFalse(albums.isChecked());
		// Leaves the browsers screen before reading the stored tabs.
		activity.getSupportFragmentManager().popBackStackImmediate();
		assertEquals(Arrays.asList(R.id.artisttab), PlayerProSettings.forContext(activity).getTabs());
	}

	@Test
	public void theAlbumListChosenOnTheBrowsersScreenIsWhatTheLibraryShows() {
		choose(open("browsers"), "album_layout", "List");
		BrowsingActivity library = Robolectric.buildActivity(BrowsingActivity.class).setup().get();
		// Lets the new library activity finish what it posted while starting, before the drawer is
		// used.
		ShadowLooper.idleMainLooper();
		LibraryDrawer.choose(library, R.id.albumtab);
		assertTrue(library.getSupportFragmentManager().findFragmentById(R.id.browsing_content) instanceof AlbumFragment);
	}

	@Test
	public void startingWithThePlayerWhenSongsAreQueuedOpensItFromTheLauncher() throws Exception {
		service = Robolectric.buildService(MediaPlaybackService.class).create();
		IBinder binder = service.get().onBind(new Intent());
		// Any bindService call for MediaPlaybackService now receives this binder, so the launcher
		// activity below finds songs already queued.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(activity, MediaPlaybackService.class), binder);
		MediaPlaybackServiceStub.asInterface(binder).open(
				MusicUtils.getTrackIdsForFolder(RuntimeEnvironment.getApplication(), null), 0);
		// The startup choice is read by MusicBrowserActivity when it starts.
		choose(open("look_and_feel_settings"), "startup_screen", "The player when songs are queued");

		// Granted before the launcher activity is built, so its startup is not held up asking for
		// storage access.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Robolectric.buildActivity(MusicBrowserActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		ShadowLooper.idleMainLooper();
		// Read from the application's shadow, where the launcher activity's startActivity is
		// recorded.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MediaPlaybackActivity.class.getName(), next.getComponent().getClassName());
	}
}
