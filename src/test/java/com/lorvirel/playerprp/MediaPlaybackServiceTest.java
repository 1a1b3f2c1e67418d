/*
 * Tests MediaPlaybackService through its AIDL binder over the tracks registered from the test
 * music folder. t holds their ids in the order listed below. Each test starts from a freshly
 * created service and destroys it afterwards. endOfTrack posts message 1 to the service's
 * playerHandler and idles the looper, which imitates a track playing to its end without real
 * audio. Other tests read Robolectric shadows of broadcasts, sensors, notifications and the
 * player's volume to check what the service did beyond its binder.
 */
package com.lorvirel.playerprp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.support.v4.media.MediaMetadataCompat;

import com.android.providers.media.MediaProvider;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

/**
 * The playback service through its binder, over the media store stand-in's tracks of the test
 * folder (by path: Copper Road, Morning Light, Evening Tide, Slow River).
 */
@RunWith(RobolectricTestRunner.class)
public class MediaPlaybackServiceTest {
	private ServiceController<MediaPlaybackService> controller;
	private IPlaybackService service;
	/**
	 * Track ids of the registered folder, indexed 0 to 3 in the order given in the class comment.
	 */
	private long[] t;

	@Before
	public void setUp() throws Exception {
		MediaProvider.register(new File("src/test/resources/music"));
		t = MusicUtils.getTrackIdsForFolder(RuntimeEnvironment.getApplication(), null);
		start();
	}

	@After
	public void tearDown() {
		// playing and running are static: a service left alive would carry them into the next test.
		controller.destroy();
	}

	/**
	 * Builds and creates a new service and rebinds the proxy; queueSurvivesARestart calls it a
	 * second time to get a service that only knows what the first one saved.
	 */
	private void start() {
		controller = Robolectric.buildService(MediaPlaybackService.class).create();
		service = MediaPlaybackServiceStub.asInterface(controller.get().onBind(new Intent()));
	}

	/** What the track-end message (1) does when the current track has played out. */
	private void endOfTrack() {
		controller.get().playerHandler.sendEmptyMessage(1);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void queuePlaysAndNextAndPrevMoveThroughIt() throws Exception {
		service.open(new long[] {t[0], t[1], t[2]}, 0);
		service.play();
		assertTrue(service.isPlaying());
		assertEquals(t[0], service.getAudioId());
		assertEquals("Copper Road", service.getTrackName());
		service.next();
		assertEquals(t[1], service.getAudioId());
		assertTrue(service.isPlaying());
		service.prev();
		assertEquals(t[0], service.getAudioId());
		service.setQueuePosition(2);
		assertEquals(t[2], service.getAudioId());
	}

	@Test
	public void repeatOffEndsTheQueueAndRepeatAllWraps() throws Exception {
		// Starts on the last of three entries, so one end of track runs off the end of the queue.
		service.open(new long[] {t[0], t[1], t[2]}, 2);
		service.play();
		endOfTrack();
		// The queue has played out: stopped, and the next play starts from its first track.
		assertFalse(service.isPlaying());
		assertEquals(t[0], service.getAudioId());

		service.setQueuePosition(2);
		// In repeat mode 2 the end of the last entry wraps to the first one and playback goes on.
		service.setRepeatMode(2);
		endOfTrack();
		assertEquals(t[0], service.getAudioId());
		assertTrue(service.isPlaying());

		// In repeat mode 1 the end of a track plays the same entry again, so the id stays t[0].
		service.setRepeatMode(1);
		endOfTrack();
		assertEquals(t[0], service.getAudioId());
	}

	@Test
	public void shufflePlaysEveryTrackOnceThenStops() throws Exception {
		service.setShuffleMode(1);
		// Shuffle is switched on before the queue is opened, and the open passes -1 as position.
		service.open(new long[] {t[0], t[1], t[2]}, -1);
		service.play();
		Set<Long> played = new HashSet<>();
		played.add(service.getAudioId());
		endOfTrack();
		played.add(service.getAudioId());
		endOfTrack();
		played.add(service.getAudioId());
		// Three distinct ids after two track ends means each of the three entries played once; the
		// third end then stops playback.
		assertEquals(3, played.size());
		endOfTrack();
		assertFalse(service.isPlaying());
	}

	@Test
	public void metachangedCarriesTheNewTrack() throws Exception {
		service.open(new long[] {t[0], t[1], t[2]}, 0);
		service.next();
		// Robolectric keeps every broadcast sent since the test began; both the open and the next
		// may announce, so the loop keeps the last metachanged intent.
		List<Intent> sent = shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent last = null;
		for (Intent i : sent) {
			if ("com.lorvirel.playerprp.metachanged".equals(i.getAction())) {
				last = i;
			}
		}
		assertEquals(t[1], last.getLongExtra("id", -1));
		assertEquals("Morning Light", last.getStringExtra("track"));
	}

	@Test
	public void queueSurvivesARestart() throws Exception {
		// The queue starts at index 1, so the current track is t[0]; the destroy below must save
		// queue, position and repeat mode for the new service to read back.
		service.open(new long[] {t[2], t[0], t[1]}, 1);
		service.setShuffleMode(0);
		service.setRepeatMode(2);
		controller.destroy();
		start();
		assertArrayEquals(new long[] {t[2], t[0], t[1]}, service.getQueue());
		assertEquals(1, service.getQueuePosition());
		assertEquals(t[0], service.getAudioId());
		assertEquals(2, service.getRepeatMode());
	}

	@Test
	public void enqueueNextAndLastAndRemove() throws Exception {
		service.open(new long[] {t[0], t[1]}, 0);
		// Enqueue mode 1 inserts after the current entry and mode 2 appends at the end, as the two
		// queue checks show.
		service.enqueue(new long[] {t[2]}, 1);
		assertArrayEquals(new long[] {t[0], t[2], t[1]}, service.getQueue());
		service.enqueue(new long[] {t[0]}, 2);
		assertArrayEquals(new long[] {t[0], t[2], t[1], t[0]}, service.getQueue());
		// removeTrack removes every occurrence and returns how many it removed: t[0] stood twice,
		// so 2. The entry that then moves into the current slot, t[2], becomes the current track.
		assertEquals(2, service.removeTrack(t[0]));
		assertArrayEquals(new long[] {t[2], t[1]}, service.getQueue());
		assertEquals(t[2], service.getAudioId());
	}

	@Test
	public void theShortcutPlaysTheFolderAndNotificationAndSessionShowTheTrack() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Routes the shortcut activity's bind to this test's service, so the queue it builds can
		// be read through the same proxy.
		Intent bind = new Intent().setClassName(app, MediaPlaybackService.class.getName());
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
				controller.get().onBind(bind));
		ActivityController<MusicShortcutsActivity> shortcut = Robolectric.buildActivity(
				MusicShortcutsActivity.class, new Intent().putExtra("play_all", true)).setup();
		ShadowLooper.idleMainLooper();
		assertArrayEquals(t, service.getQueue());
		assertTrue(service.isPlaying());
		// The foreground notification and the media session metadata both name the first track of
		// the queue.
		Notification shown = shadowOf(controller.get()).getLastForegroundNotification();
		assertEquals("Copper Road", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Copper Road", Start.sessionMetadata(controller.get().mediaSession)
				.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
		shortcut.destroy();
	}

	@Test
	public void aRatingIsWrittenToTheFileAndReadBack() throws Exception {
		// A temporary folder with one copied track, because setting a rating writes into the file
		// itself and the resources must stay unchanged.
		File folder = java.nio.file.Files.createTempDirectory("rated").toFile();
		java.nio.file.Files.copy(new File("src/test/resources/music/Slow River.mp3").toPath(),
				new File(folder, "Slow River.mp3").toPath());
		// Once this folder is registered, the folder query below returns only the copied track.
		MediaProvider.register(folder);
		// Ratings kept as Windows Media Player keeps them: in the stats and the file's tag.
		controller.get().settings.setRatingsSystem("wmp");
		// The ratings setting is flushed before opening, so the service already uses it when it
		// handles the track.
		controller.get().settings.flush();
		service.open(MusicUtils.getTrackIdsForFolder(RuntimeEnvironment.getApplication(), null), 0);
		assertEquals(0, service.getRating());
		service.setRating(4);
		assertEquals(4, service.getRating());
		assertEquals(4, com.lorvirel.playerprp.music.MusicStatsHelper.readRatingStars(
				new File(folder, "Slow River.mp3"), "wmp"));
	}

	@Test
	public void playbackSoundsAtTheStoredBalance() throws Exception {
		// players[0] is the first element of the service player's players array; the test checks
		// both of its channel volumes.
		service.open(new long[] {t[0]}, 0);
		service.play();
		ShadowLooper.idleMainLooper();
		// both channels at 1.0 (the balance dialog never used), faded up
		assertEquals(1.0f, shadowOf(controller.get().player.players[0]).getLeftVolume(), 0);
		assertEquals(1.0f, shadowOf(controller.get().player.players[0]).getRightVolume(), 0);
	}

	@Test
	public void anEntryTheLibraryLacksLeavesNothingLoadedAndPlaysTheEntryAfterIt() throws Exception {
		service.open(new long[] {t[0]}, 0);
		service.play();
		// a queue whose first entry the library no longer has
		service.open(new long[] {999999, t[1]}, 0);
		service.play();
		assertEquals(-1, service.position());
		ShadowLooper.idleMainLooper();
		assertEquals(t[1], service.getAudioId());
		assertEquals("Morning Light", service.getTrackName());
		assertTrue(service.isPlaying());
		assertTrue(service.position() >= 0);
	}

	@Test
	public void aRepeatedQueueOfEntriesTheLibraryLacksStopsInsteadOfSkippingOnAndOn() throws Exception {
		// Repeat-all over a queue in which no entry exists.
		service.setRepeatMode(2);
		service.open(new long[] {999998, 999999}, 0);
		service.play();
		for (int k = 0; k < 50; k++) {
			// Runs a fixed number of tasks, not idleMainLooper, so a service that kept posting
			// messages would fail the assertion below instead of hanging the test.
			shadowOf(android.os.Looper.getMainLooper()).runOneTask();
		}
		// After fifty tasks no message 12 may still be pending, and playback must be off.
		assertFalse(controller.get().playerHandler.hasMessages(12));
		assertFalse(service.isPlaying());
	}

	@Test
	public void aShakeAboveTheSensitivitySkipsAndFaceDownPauses() throws Exception {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The accelerometer is added to the shadow sensor manager so that a listener the service
		// registers on it receives the events sent below.
		shadowOf(sensors).addSensor(accelerometer);
		service.open(new long[] {t[0], t[1], t[2]}, 0);
		service.play();
		// what the Shake screen's switches tell the service
		service.setShakeEnabled(true);
		service.setPauseUpsideDownEnabled(true);
		// sensitivity 9: a shake exceeds gravity by more than 16 m/s²
		float[][] readings = {{23, 0, 9.81f}, {25, 0, 9.81f}, {0, 0, -9.81f}};
		long[] playingAfter = {t[0], t[1], t[1]};
		boolean[] playsAfter = {true, true, false};
		for (int k = 0; k < readings.length; k++) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(accelerometer).setValues(readings[k]).build());
			ShadowLooper.idleMainLooper();
			assertEquals(playingAfter[k], service.getAudioId());
			assertEquals(playsAfter[k], service.isPlaying());
		}
	}

	@Test
	public void bluetoothTrackInfoAnnouncesTrackChangesPubliclyWhileItIsOn() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		service.open(new long[] {t[0], t[1], t[2]}, 0);
		service.next();
		// The preference is switched on between the two skips, so only the second skip, to t[2],
		// Evening Tide, goes out on the public action.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("avrcp_support", true).commit();
		service.next();
		List<String> told = new java.util.ArrayList<>();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if ("com.android.music.metachanged".equals(i.getAction())) {
				told.add(i.getStringExtra("track"));
			}
		}
		assertEquals(java.util.Arrays.asList("Evening Tide"), told);
	}
}
