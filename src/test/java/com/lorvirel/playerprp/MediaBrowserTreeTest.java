package com.lorvirel.playerprp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.service.media.MediaBrowserService;
import android.support.v4.media.MediaBrowserCompat;

import com.android.providers.media.MediaProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The browse tree the playback service serves to media clients (a car, an assistant), browsed as
 * such a client does, through MediaBrowserCompat, over the media stand-in's four tracks
 * (utils/MusicProvider builds it, MediaSessionCallback plays what is chosen in it).
 */
@RunWith(RobolectricTestRunner.class)
public class MediaBrowserTreeTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<MediaPlaybackService> controller;
	private MediaBrowserCompat browser;

	@Before
	public void setUp() {
		MediaProvider.register(new File("src/test/resources/music"));
		controller = Robolectric.buildService(MediaPlaybackService.class).create();
		Intent bind = new Intent(MediaBrowserService.SERVICE_INTERFACE)
				.setComponent(new ComponentName(app, MediaPlaybackService.class));
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
				controller.get().onBind(bind));
		browser = new MediaBrowserCompat(app, bind.getComponent(), new MediaBrowserCompat.ConnectionCallback(), null);
		browser.connect();
		ShadowLooper.idleMainLooper();
		assertTrue(browser.isConnected());
	}

	@After
	public void tearDown() {
		browser.disconnect();
		controller.destroy();
	}

	/** The children of a node, as the client receives them. */
	private List<MediaBrowserCompat.MediaItem> children(String id) throws InterruptedException {
		List<MediaBrowserCompat.MediaItem> got = new ArrayList<>();
		boolean[] done = new boolean[1];
		browser.subscribe(id, new MediaBrowserCompat.SubscriptionCallback() {
			@Override
			public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> items) {
				got.addAll(items);
				done[0] = true;
			}
		});
		for (int i = 0; i < 100 && !done[0]; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(id, done[0]);
		browser.unsubscribe(id);
		return got;
	}

	private static String titles(List<MediaBrowserCompat.MediaItem> items) {
		StringBuilder s = new StringBuilder();
		for (MediaBrowserCompat.MediaItem item : items) {
			s.append(s.length() > 0 ? ", " : "").append(item.getDescription().getTitle());
		}
		return s.toString();
	}

	@Test
	public void theArtistNodeListsTheArtistsAndATracksMediaIdPlaysIt() throws Exception {
		List<MediaBrowserCompat.MediaItem> artists = children("__BY_ARTIST__");
		assertEquals("Ada Quill, Dee Marlow, The Lanterns", titles(artists));
		List<MediaBrowserCompat.MediaItem> ada = children(artists.get(0).getMediaId());
		assertEquals("Morning Light, Evening Tide", titles(ada));
		assertTrue(ada.get(1).isPlayable());

		// The client's play command, as the system hands it to the service's session (Robolectric
		// has no relay from a controller to the session).
		new MediaSessionCallback(controller.get()).onPlayFromMediaId(ada.get(1).getMediaId(), null);
		ShadowLooper.idleMainLooper();
		IPlaybackService service = MediaPlaybackServiceStub.asInterface(controller.get().onBind(new Intent()));
		assertTrue(service.isPlaying());
		assertEquals("Evening Tide", service.getTrackName());
		// the artist's tracks are the queue, from the one chosen
		assertEquals(2, service.getQueue().length);
	}

	@Test
	public void aVoiceSearchNamingOnlyAnAlbumPlaysThatAlbum() throws Exception {
		// "play the album First Steps": the album in the extras, no artist, no free text
		Bundle extras = new Bundle();
		extras.putString(MediaStore.EXTRA_MEDIA_FOCUS, MediaStore.Audio.Albums.ENTRY_CONTENT_TYPE);
		extras.putString(MediaStore.EXTRA_MEDIA_ALBUM, "First Steps");
		new MediaSessionCallback(controller.get()).onPlayFromSearch("", extras);
		ShadowLooper.idleMainLooper();
		IPlaybackService service = MediaPlaybackServiceStub.asInterface(controller.get().onBind(new Intent()));
		assertTrue(service.isPlaying());
		assertEquals("Morning Light", service.getTrackName());
		assertEquals(2, service.getQueue().length);
	}
}
