/*
 * Robolectric tests of casting: the library screen's cast menu item and route provider, and what
 * the playback service does as a Cast session starts and ends. setUp registers the test music
 * folder, reads its track ids into t, and gives Wi-Fi the loopback address so the URLs the service
 * serves point at this machine. It then creates the service and shares its binder with any
 * bindService. Tests start sessions on the shared CastContext's SessionManager with a CastDevice,
 * read the RemoteMediaClient's media info and fetch the served URLs over real HTTP. tearDown ends
 * any session before destroying the service.
 */
package com.lorvirel.playerprp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.MediaRouteActionProvider;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.android.providers.media.MediaProvider;
import com.lorvirel.playerprp.artwork.AlbumArtHelper;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Casting through the Cast stand-ins: the library screen's cast item, and a session with a
 * receiver moving the playback service's track to it (tracks of the test folder by path: Copper
 * Road, Morning Light, Evening Tide, Slow River).
 */
@RunWith(RobolectricTestRunner.class)
public class CastTest {
	/**
	 * Deleted after each test; gives a storage directory whose name holds a '+'.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<MediaPlaybackService> service;
	private IPlaybackService binder;
	/**
	 * Track ids in the order getTrackIdsForFolder returns them; tests pick single tracks by index
	 * 0, 1 and 3.
	 */
	private long[] t;

	@Before
	public void setUp() {
		WorkManagerImpl.setDelegate(null);
		WorkManager.initialize(app, new Configuration.Builder().build());
		MediaProvider.register(new File("src/test/resources/music"));
		t = MusicUtils.getTrackIdsForFolder(app, null);
		// The phone's Wi-Fi address, where the receiver fetches the track and its art: this machine.
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		// The loopback address is why the served URLs below start with 127.0.0.1.
		shadowOf(wifi).setInetAddress(InetAddress.getLoopbackAddress());
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		service = Robolectric.buildService(MediaPlaybackService.class).create();
		binder = MediaPlaybackServiceStub.asInterface(service.get().onBind(new Intent()));
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlaybackService.class),
				service.get().onBind(new Intent()));
	}

	@After
	public void tearDown() {
		// CastContext.getSharedInstance returns one context for the application, so a session left
		// open would still be current in the next test.
		CastContext.getSharedInstance(app).getSessionManager().endCurrentSession(true);
		service.destroy();
	}

	@Test
	public void browserCastItemHasTheAppsRouteProviderAndWithNoDevicePlaybackStaysLocal() throws Exception {
		BrowsingActivity activity = Robolectric.buildActivity(BrowsingActivity.class).setup().get();
		ShadowLooper.idleMainLooper();

		MediaRouteActionProvider provider = (MediaRouteActionProvider) MenuItemCompat.getActionProvider(activity.castMenuItem);
		// The item must carry the app's own provider subclass, not the stock
		// MediaRouteActionProvider.
		assertTrue(provider instanceof MusicUtils.PPOMediaRouteActionProvider);
		// Pointed at the receiver application the manifest's options provider names.
		assertEquals("com.google.android.gms.cast.CATEGORY_CAST/" + app.getString(R.string.cast_application_id),
				provider.getRouteSelector().getControlCategories().get(0));
		// With no device known, the button is hidden and the cast state is NO_DEVICES_AVAILABLE.
		assertFalse(provider.isVisible());
		assertEquals(CastState.NO_DEVICES_AVAILABLE, activity.castContext.getCastState());

		// With no session, playback stays local: no current cast session and no remote client on
		// the player.
		binder.open(new long[] {t[0]}, 0);
		binder.play();
		assertTrue(binder.isPlaying());
		assertNull(service.get().castSessionManager.getCurrentCastSession());
		assertNull(service.get().player.remoteMediaClient);
	}

	@Test
	public void aCastSessionHandsTheTrackToTheReceiverAndEndingItComesBack() throws Exception {
		// The track is already playing locally when the session starts, so starting it must hand
		// that track to the receiver.
		binder.open(new long[] {t[0]}, 0);
		binder.play();
		SessionManager sessions = CastContext.getSharedInstance(app).getSessionManager();
		sessions.startSession(new CastDevice("Living room",
				CastDevice.CAPABILITY_VIDEO_OUT | CastDevice.CAPABILITY_AUDIO_OUT));

		RemoteMediaClient receiver = sessions.getCurrentCastSession().getRemoteMediaClient();
		MediaMetadata meta = receiver.getMediaInfo().getMetadata();
		// Title and artist are read with the Cast metadata keys the receiver uses.
		assertEquals("Copper Road", meta.getString("com.google.android.gms.cast.metadata.TITLE"));
		assertEquals("The Lanterns", meta.getString("com.google.android.gms.cast.metadata.ARTIST"));
		String art = meta.getImages().get(0).getUrl().toString();
		// The URL itself is the assertion message, so a failure shows what was served.
		assertTrue(art, art.startsWith("http://127.0.0.1:4513/album/"));
		HttpURLConnection image = (HttpURLConnection) new URL(art).openConnection();
		// The art must be fetchable from the service's server with status 200 and an image content
		// type.
		assertEquals(200, image.getResponseCode());
		assertTrue(image.getContentType().startsWith("image/"));
		image.disconnect();
		String track = receiver.getMediaInfo().getContentId();
		// The track URL names the MIME type, audio/mpeg here, ahead of the file part.
		assertTrue(track.startsWith("http://127.0.0.1:4513/file/audio/mpeg/"));
		// The server hands out the track it gave the receiver, and no other file.
		assertEquals(200, status(track));
		// The absolute path of another test track, URL-encoded, is put into both the file and
		// album URL forms; each must get 404.
		String other = URLEncoder.encode(new File("src/test/resources/music/Slow River.mp3").getAbsolutePath(), "utf-8");
		assertEquals(404, status("http://127.0.0.1:4513/file/audio/mpeg/" + other));
		assertEquals(404, status("http://127.0.0.1:4513/album/" + other));
		// While the session is up, the service's session extras carry the device's name.
		assertEquals("Living room", service.get().sessionExtras.getString("com.lorvirel.playerprp.CAST_NAME"));

		// Ending the session must drop the name and the remote client while the service keeps
		// playing.
		sessions.endCurrentSession(true);
		assertFalse(service.get().sessionExtras.containsKey("com.lorvirel.playerprp.CAST_NAME"));
		assertNull(service.get().player.remoteMediaClient);
		assertTrue(binder.isPlaying());
	}

	/**
	 * Returns the HTTP status of a GET to url, and disconnects even if reading the status throws.
	 */
	private static int status(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			return connection.getResponseCode();
		} finally {
			connection.disconnect();
		}
	}

	@Test
	public void theReceiverGetsTheAlbumArtUnderAFolderWhoseNameHoldsAPlus() throws Exception {
		// The phone's shared storage, where the app keeps the albums' art, is in a folder named with a '+'.
		ShadowEnvironment.setExternalStorageDirectory(temp.newFolder("Rock+Roll").toPath());
		// Marked mounted so the art can be saved under the new directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		long album;
		// The album id of the second track, found by its _id in the media store.
		try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] {MediaStore.Audio.Media.ALBUM_ID}, "_id=" + t[1], null, null)) {
			c.moveToFirst();
			album = c.getLong(0);
		}
		// Stores the test PNG as the art of that album, titled First Steps; the call must report
		// success before casting starts.
		assertTrue(AlbumArtHelper.saveAlbumArtFile(app, null, null, "First Steps", album,
				new File("src/test/resources/web/albums/Ada Quill - First Steps.png")));
		binder.open(new long[] {t[1]}, 0);
		binder.play();
		SessionManager sessions = CastContext.getSharedInstance(app).getSessionManager();
		sessions.startSession(new CastDevice("Den", CastDevice.CAPABILITY_VIDEO_OUT | CastDevice.CAPABILITY_AUDIO_OUT));

		String art = sessions.getCurrentCastSession().getRemoteMediaClient().getMediaInfo().getMetadata()
				.getImages().get(0).getUrl().toString();
		// The '+' must reach the URL percent-encoded as %2B, since a decoder that reads '+' as a
		// space would change the path; the 200 below shows the server finds the file.
		assertTrue(art, art.contains("Rock%2BRoll"));
		HttpURLConnection image = (HttpURLConnection) new URL(art).openConnection();
		assertEquals(200, image.getResponseCode());
		image.disconnect();
	}

	@Test
	public void theCastButtonOpensTheNowPlayingControllerOfTheSession() throws Exception {
		// Opened but not played, before a session starts with an audio-only device.
		binder.open(new long[] {t[3]}, 0);
		CastContext.getSharedInstance(app).getSessionManager().startSession(new CastDevice("Kitchen",
				CastDevice.CAPABILITY_AUDIO_OUT));
		BrowsingActivity activity = Robolectric.buildActivity(BrowsingActivity.class).setup().get();
		ShadowLooper.idleMainLooper();

		MediaRouteActionProvider provider = (MediaRouteActionProvider) MenuItemCompat.getActionProvider(activity.castMenuItem);
		// With a session current, the cast button is visible.
		assertTrue(provider.isVisible());
		// onCreateActionView builds the button's view; clicking it while connected opens the route
		// controller dialog.
		provider.onCreateActionView().performClick();
		ShadowLooper.idleMainLooper();

		// The app's controller, on the playback service's media session, which the app's session
		// listener handed the media router.
		NowPlayingControllerDialog dialog = (NowPlayingControllerDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The dialog controls the same media session as the service: their session tokens must
		// match.
		assertEquals(service.get().mediaSession.getSessionToken(), dialog.controller.getSessionToken());
		assertTrue(dialog.findViewById(R.id.mr_title).isShown());
	}
}
