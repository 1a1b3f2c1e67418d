package com.lorvirel.playerprp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The playback service through its binder, over three tracks of a small media store. */
@RunWith(RobolectricTestRunner.class)
public class MediaPlaybackServiceTest {
	/** Three tracks; answers "_id=?" with that row, anything else with all rows. */
	public static class Tracks extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(projection);
			for (long id = 1; id <= 3; id++) {
				if (selection != null && selection.startsWith("_id=") && Long.parseLong(args[0]) != id) {
					continue;
				}
				Object[] row = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					String col = projection[i];
					row[i] = col.equals("_id") ? id : col.equals("_data") ? "/music/" + id + ".mp3"
							: col.equals("title") ? "Song " + id : col.equals("duration") ? 180000L
							: col.endsWith("_id") ? 10 + id : col.equals("mime_type") ? "audio/mpeg" : "Name " + id;
				}
				c.addRow(row);
			}
			return c;
		}
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	private ServiceController<MediaPlaybackService> controller;
	private IPlaybackService service;

	@Before
	public void setUp() throws Exception {
		Robolectric.setupContentProvider(Tracks.class, MediaStore.AUTHORITY);
		for (int id = 1; id <= 3; id++) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music/" + id + ".mp3"),
					new ShadowMediaPlayer.MediaInfo(180000, 0));
		}
		start();
	}

	@After
	public void tearDown() {
		// playing and running are static: a service left alive would carry them into the next test.
		controller.destroy();
	}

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
		service.open(new long[] {1, 2, 3}, 0);
		service.play();
		assertTrue(service.isPlaying());
		assertEquals(1, service.getAudioId());
		assertEquals("Song 1", service.getTrackName());
		service.next();
		assertEquals(2, service.getAudioId());
		assertTrue(service.isPlaying());
		service.prev();
		assertEquals(1, service.getAudioId());
		service.setQueuePosition(2);
		assertEquals(3, service.getAudioId());
	}

	@Test
	public void repeatOffEndsTheQueueAndRepeatAllWraps() throws Exception {
		service.open(new long[] {1, 2, 3}, 2);
		service.play();
		endOfTrack();
		// The queue has played out: stopped, and the next play starts from its first track.
		assertFalse(service.isPlaying());
		assertEquals(1, service.getAudioId());

		service.setQueuePosition(2);
		service.setRepeatMode(2);
		endOfTrack();
		assertEquals(1, service.getAudioId());
		assertTrue(service.isPlaying());

		service.setRepeatMode(1);
		endOfTrack();
		assertEquals(1, service.getAudioId());
	}

	@Test
	public void shufflePlaysEveryTrackOnceThenStops() throws Exception {
		service.setShuffleMode(1);
		service.open(new long[] {1, 2, 3}, -1);
		service.play();
		Set<Long> played = new HashSet<>();
		played.add(service.getAudioId());
		endOfTrack();
		played.add(service.getAudioId());
		endOfTrack();
		played.add(service.getAudioId());
		assertEquals(3, played.size());
		endOfTrack();
		assertFalse(service.isPlaying());
	}

	@Test
	public void metachangedCarriesTheNewTrack() throws Exception {
		service.open(new long[] {1, 2, 3}, 0);
		service.next();
		List<Intent> sent = shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent last = null;
		for (Intent i : sent) {
			if ("com.lorvirel.playerprp.metachanged".equals(i.getAction())) {
				last = i;
			}
		}
		assertEquals(2, last.getLongExtra("id", -1));
		assertEquals("Song 2", last.getStringExtra("track"));
	}

	@Test
	public void queueSurvivesARestart() throws Exception {
		service.open(new long[] {3, 1, 2}, 1);
		service.setShuffleMode(0);
		service.setRepeatMode(2);
		controller.destroy();
		start();
		assertArrayEquals(new long[] {3, 1, 2}, service.getQueue());
		assertEquals(1, service.getQueuePosition());
		assertEquals(1, service.getAudioId());
		assertEquals(2, service.getRepeatMode());
	}

	@Test
	public void enqueueNextAndLastAndRemove() throws Exception {
		service.open(new long[] {1, 2}, 0);
		service.enqueue(new long[] {3}, 1);
		assertArrayEquals(new long[] {1, 3, 2}, service.getQueue());
		service.enqueue(new long[] {1}, 2);
		assertArrayEquals(new long[] {1, 3, 2, 1}, service.getQueue());
		assertEquals(2, service.removeTrack(1));
		assertArrayEquals(new long[] {3, 2}, service.getQueue());
		assertEquals(3, service.getAudioId());
	}
}
