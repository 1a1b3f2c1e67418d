/*
 * Robolectric tests of the lock screen, driven by a live MediaPlaybackService. setUp clears two
 * cached statics, registers the test music folder and turns the lock screen setting on. It then
 * creates the service, registers its binder so bindService reaches that same instance, and queues
 * and plays the folder's first three tracks. The tests catch what the service starts after a
 * screen-off broadcast, work the settings screens, or open LockScreenActivity through open() and
 * check its views, controls and unlock tab.
 */
package com.lorvirel.playerprp.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.lorvirel.playerprp.IPlaybackService;
import com.lorvirel.playerprp.MediaPlaybackService;
import com.lorvirel.playerprp.MediaPlaybackServiceStub;
import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.settings.PlayerProSettings;
import com.lorvirel.playerprp.settings.PlayerProSettingsActivity;
import com.lorvirel.playerprp.widgets.SlidingTab;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/** The music lock screen over the playback service, playing the test folder's tracks. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<MediaPlaybackService> playback;
	private IPlaybackService service;
	/**
	 * Track ids of the folder in the order getTrackIdsForFolder returns them; setUp queues only
	 * the first three, which is why the track number reads "1/3".
	 */
	private long[] t;

	@Before
	public void setUp() throws Exception {
		// The controller and the keyguard helper keep what the first test's application gave them.
		clearStatic(LockScreenController.class, "instance");
		clearStatic(KeyguardUtil.class, "keyguardManager");
		// Registered before the folder query below so that query finds the tracks.
		MediaProvider.register(new File("src/test/resources/music"));
		t = MusicUtils.getTrackIdsForFolder(app, null);
		// Set before the service is created and plays, so playing already starts
		// LockScreenService; the first test reads that start and the second drains it.
		PlayerProSettings.forContext(app, true).setLockscreenPlayerPro(true);
		playback = Robolectric.buildService(MediaPlaybackService.class).create();
		service = MediaPlaybackServiceStub.asInterface(playback.get().onBind(new Intent()));
		// Robolectric hands this binder to any bindService call for MediaPlaybackService, so
		// activities bind to the service created here.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlaybackService.class),
				playback.get().onBind(new Intent()));
		service.open(new long[] {t[0], t[1], t[2]}, 0);
		service.play();
	}

	@After
	public void tearDown() {
		playback.destroy();
	}

	/**
	 * Throws NoSuchFieldException, failing setUp, if the field name no longer exists; passing null
	 * as the target works only because the field is static.
	 */
	private static void clearStatic(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, null);
	}

	private LockScreenActivity open(Intent intent) {
		// setup() takes the activity through create, start and resume; the idle afterwards lets
		// posted view updates run before the test reads the views.
		LockScreenActivity activity = Robolectric.buildActivity(LockScreenActivity.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	@Test
	public void screenOffWithMusicPlayingShowsTheLockScreenWithTheTrack() throws Exception {
		// getNextStartedService removes the intent it returns, and the service is built from that
		// intent so it sees what the real start passed.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(LockScreenService.class.getName(), started.getComponent().getClassName());
		ServiceController<LockScreenService> lock = Robolectric.buildService(LockScreenService.class, started)
				.create().startCommand(0, 1);
		// The device locks its keyguard as the screen goes off.
		shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		ShadowLooper.idleMainLooper();
		Intent shown = null;
		// Polls up to 40 times at 100 ms, about four seconds; each getNextStartedActivity call
		// consumes the intent it returns.
		for (int i = 0; i < 40 && shown == null; i++) {
			Thread.sleep(100);
			shown = shadowOf(app).getNextStartedActivity();
		}
		assertNotNull(shown);
		assertEquals(LockScreenActivity.class.getName(), shown.getComponent().getClassName());
		LockScreenActivity activity = open(shown);
		assertEquals("Copper Road", ((TextView) activity.findViewById(R.id.title)).getText().toString());
		// The first of the three queued tracks: position 1 of 3.
		assertEquals("1/3", ((TextView) activity.findViewById(R.id.tracknum)).getText().toString());
		lock.destroy();
	}

	@Test
	public void theLockScreenSwitchStartsTheLockScreenServiceWhileMusicPlays() throws Exception {
		// Starting from false makes the click below switch the setting on.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("lockscreen_playerpro", false).apply();
		// Empties the started-service queue so the intent read after the click can only come from
		// the switch.
		while (shadowOf(app).getNextStartedService() != null) {
			// the playback service's own start of it, with the setting on
		}
		PlayerProSettingsActivity settings = Robolectric.buildActivity(PlayerProSettingsActivity.class).setup().get();
		PreferenceFragmentCompat root = (PreferenceFragmentCompat) settings.getSupportFragmentManager()
				.findFragmentById(R.id.settings_container);
		root.findPreference("lockscreen_settings").performClick();
		// The click opens the sub-screen through a fragment transaction; idling and
		// executePendingTransactions make that fragment current before the container is read
		// again.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		settings.getSupportFragmentManager().executePendingTransactions();
		PreferenceFragmentCompat screen = (PreferenceFragmentCompat) settings.getSupportFragmentManager()
				.findFragmentById(R.id.settings_container);
		assertEquals("lockscreen_settings", screen.getPreferenceScreen().getKey());
		screen.findPreference("lockscreen_playerpro").performClick();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(LockScreenService.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void nextControlMovesTheServiceToTheNextTrack() throws Exception {
		LockScreenActivity activity = open(new Intent());
		activity.findViewById(R.id.control_next).performClick();
		ShadowLooper.idleMainLooper();
		// next moves the queue from index 0 to index 1.
		assertEquals(t[1], service.getAudioId());
		assertEquals("Morning Light", ((TextView) activity.findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void slidingTheUnlockTabFinishesTheLockScreen() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("lockscreen_exit_mode", "slider").apply();
		LockScreenActivity activity = open(new Intent());
		SlidingTab tab = (SlidingTab) activity.findViewById(R.id.lockscreen_exit_tab);
		assertEquals(View.VISIBLE, tab.getVisibility());
		// All touches run along the tab's vertical middle; with a width of 400 the pointer goes
		// from x 5 to 200, which does not finish the activity, then to 395, which does.
		float y = tab.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		tab.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, y, 0));
		assertFalse(activity.isFinishing());
		tab.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, tab.getWidth() / 2f, y, 0));
		assertFalse(activity.isFinishing());
		tab.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, tab.getWidth() - 5, y, 0));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void hidingThePlayerControlsOnTheLockScreenSettingsHidesThem() throws Exception {
		PlayerProSettingsActivity settings = Robolectric.buildActivity(PlayerProSettingsActivity.class).setup().get();
		((PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings_container))
				.findPreference("lockscreen_settings").performClick();
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		settings.getSupportFragmentManager().executePendingTransactions();
		((PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings_container))
				.findPreference("lockscreen_hide_pcontrols").performClick();

		// Opened only after the click, so the activity reads the stored preference as it builds
		// its views.
		LockScreenActivity activity = open(new Intent());
		for (int id : new int[] {R.id.control_prev, R.id.control_pause, R.id.control_next}) {
			assertEquals(View.GONE, activity.findViewById(id).getVisibility());
		}
		// Shuffle staying visible shows that only the three playback controls are hidden.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.control_shuffle).getVisibility());
	}
}
