/*
 * Starts playback from entry points outside the app's screens: MusicShortcutsActivity with and
 * without the shuffle_all extra, the shortcut intents declared in the launcher activity's
 * meta-data, HeadsetMicroService answering a headset-plug broadcast, and StreamStarter given an
 * ACTION_VIEW url. setUp registers the music folder, reads its track ids and makes bindService
 * return the playback service's binder, so activities and the test's IPlaybackService talk to one
 * service. The headset test destroys that service and builds a new one mid-test. tearDown then
 * destroys whichever controller is current.
 */
package com.lorvirel.playerprp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.media.MediaMetadataCompat;

import com.android.providers.media.MediaProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.xmlpull.v1.XmlPullParser;

/**
 * Playback started from outside the app's screens: the home-screen shortcut, a headset
 * plugged in, over the media stand-in's four tracks, and a network stream another app hands over.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortcutsAndHeadsetTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<MediaPlaybackService> controller;
	private IPlaybackService service;
	/**
	 * Every track id of the folder in the order the library returns it. The tests use it as the
	 * expected queue.
	 */
	private long[] tracks;

	@Before
	public void setUp() {
		MediaProvider.register(new File("src/test/resources/music"));
		tracks = MusicUtils.getTrackIdsForFolder(app, null);
		controller = Robolectric.buildService(MediaPlaybackService.class).create();
		service = MediaPlaybackServiceStub.asInterface(controller.get().onBind(new Intent()));
		// A second onBind call; this binder is what bindService hands the activities.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlaybackService.class),
				controller.get().onBind(new Intent()));
	}

	@After
	public void tearDown() {
		controller.destroy();
	}

	@Test
	public void theShuffleAllShortcutQueuesEveryTrackShuffled() throws Exception {
		// Granted only in tests that launch the shortcut activity.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ActivityController<MusicShortcutsActivity> shortcut = Robolectric.buildActivity(
				MusicShortcutsActivity.class, new Intent().putExtra("shuffle_all", true)).setup();
		// Lets the shortcut's bind, queue opening and play run before the service is queried.
		ShadowLooper.idleMainLooper();
		// Shuffle-all must leave shuffle mode 1, while the play-all test expects 0.
		assertEquals(1, service.getShuffleMode());
		long[] queue = service.getQueue();
		// The queue is shuffled, so both arrays are sorted first. They match only if each track
		// appears exactly once, duplicates included.
		Arrays.sort(queue);
		long[] all = tracks.clone();
		Arrays.sort(all);
		assertArrayEquals(all, queue);
		assertTrue(service.isPlaying());
		// The shortcut activity finishes itself once playback is handed off.
		assertTrue(shortcut.get().isFinishing());
		shortcut.destroy();
	}

	@Test
	public void aHeadsetPluggedInStartsPlaybackWhileTheSettingIsOn() throws Exception {
		// Music was playing before; the playback service has gone since.
		service.open(tracks, 1);
		// With the service destroyed, any playback found later must come from a new service
		// started because of the headset broadcast.
		controller.destroy();
		// A state extra of 1 marks the headset as plugged in.
		Intent plugged = new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1);

		// setting off: nothing starts
		ServiceController<HeadsetMicroService> headset = Robolectric.buildService(HeadsetMicroService.class).create();
		app.sendBroadcast(plugged);
		ShadowLooper.idleMainLooper();
		// With headset_auto_start unset, the broadcast queues no service start.
		assertNull(shadowOf(app).getNextStartedService());

		// commit() stores the setting synchronously, before the second broadcast is sent.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("headset_auto_start", true).commit();
		app.sendBroadcast(plugged);
		ShadowLooper.idleMainLooper();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(MediaPlaybackService.class.getName(), started.getComponent().getClassName());
		// Built with the very intent the receiver started, and given startCommand with flags 0 and
		// start id 1, as the system would deliver it.
		controller = Robolectric.buildService(MediaPlaybackService.class, started).create().startCommand(0, 1);
		service = MediaPlaybackServiceStub.asInterface(controller.get().onBind(new Intent()));
		assertTrue(service.isPlaying());
		// Playing tracks[1] shows that the new service resumed the position opened before the old
		// one was destroyed.
		assertEquals(tracks[1], service.getAudioId());
		headset.destroy();
	}

	@Test
	public void theLaunchersShortcutsStartTheShortcutActivityToPlayOrShuffleAll() throws Exception {
		ActivityInfo launcher = app.getPackageManager().getActivityInfo(
				new ComponentName(app, MusicBrowserActivity.class), PackageManager.GET_META_DATA);
		XmlResourceParser xml = app.getResources().getXml(launcher.metaData.getInt("android.app.shortcuts"));
		List<Intent> intents = new ArrayList<>();
		// Walks the shortcuts XML and parses each intent start tag into an Intent; all other
		// events are skipped.
		for (int e = xml.next(); e != XmlPullParser.END_DOCUMENT; e = xml.next()) {
			if (e == XmlPullParser.START_TAG && "intent".equals(xml.getName())) {
				intents.add(Intent.parseIntent(app.getResources(), xml, xml));
			}
		}
		// Exactly two shortcuts, both aimed at MusicShortcutsActivity; only the second carries
		// shuffle_all=true.
		assertEquals(2, intents.size());
		assertEquals(MusicShortcutsActivity.class.getName(), intents.get(0).getComponent().getClassName());
		assertEquals(MusicShortcutsActivity.class.getName(), intents.get(1).getComponent().getClassName());
		assertTrue(intents.get(1).getBooleanExtra("shuffle_all", false));

		// "Play all" plays every track in the library's order
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Robolectric.buildActivity(MusicShortcutsActivity.class, intents.get(0)).setup();
		ShadowLooper.idleMainLooper();
		assertTrue(service.isPlaying());
		assertEquals(0, service.getShuffleMode());
		// Play-all keeps the library's order, so the arrays are compared without sorting.
		assertArrayEquals(tracks, service.getQueue());
	}

	/** Another app hands over a stream: StreamStarter opens it through the playback service. */
	private ActivityController<StreamStarter> viewStream(String url) {
		ActivityController<StreamStarter> starter = Robolectric.buildActivity(StreamStarter.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup();
		// Lets the starter's bind and its open call through the service complete before the caller
		// checks the result.
		ShadowLooper.idleMainLooper();
		return starter;
	}

	@Test
	public void aStreamPlaysWithItsFileNameAsTheSessionsTitle() throws Exception {
		// Robolectric's MediaPlayer treats this url as a playable source of 600000 ms with no
		// preparation delay. Without this entry it cannot open the url, as the next test relies
		// on.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://radio.example/live.mp3"),
				new ShadowMediaPlayer.MediaInfo(600000, 0));
		ActivityController<StreamStarter> starter = viewStream("http://radio.example/live.mp3");
		assertTrue(service.isPlaying());
		// The title is the url's last path segment, live.mp3.
		assertEquals("live.mp3", Start.sessionMetadata(controller.get().mediaSession)
				.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
		starter.pause().destroy();
	}

	@Test
	public void aStreamThatCannotOpenEndsTheStarterWithItsFailure() throws Exception {
		// the network does not answer radio.example
		ActivityController<StreamStarter> starter = viewStream("http://radio.example/live.mp3");
		// No media info is registered for this url, so opening fails. The starter then finishes
		// and shows the fail_to_start_stream toast.
		assertTrue(starter.get().isFinishing());
		assertEquals(app.getString(R.string.fail_to_start_stream), ShadowToast.getTextOfLatestToast());
		starter.pause().destroy();
	}
}
