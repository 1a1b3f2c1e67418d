/*
 * Checks that the player screen's cast menu item carries the app's own route action provider,
 * which selects Cast routes for the app's receiver id and stays hidden while no route exists, and
 * that playback started through the service binder stays on the phone. setUp makes bindService
 * hand back the playback service's binder, so the activity and the test drive one service
 * instance. tearDown destroys that instance after each test.
 */
package com.lorvirel.playerprp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.MediaRouteActionProvider;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.android.providers.media.MediaProvider;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/** The player screen's cast item, on the Cast stand-ins (no cast device here). */
@RunWith(RobolectricTestRunner.class)
public class PlayerCastTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Created fresh in setUp for each test and destroyed in tearDown.
	 */
	private ServiceController<MediaPlaybackService> service;

	@Before
	public void setUp() {
		// Registered before the service is created, so track queries find the folder's files.
		MediaProvider.register(new File("src/test/resources/music"));
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		service = Robolectric.buildService(MediaPlaybackService.class).create();
		// Without this, the activity's bindService would get no connection, and the menu and
		// playback state would not come from the service the test drives.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlaybackService.class),
				service.get().onBind(new Intent()));
	}

	@After
	public void tearDown() {
		service.destroy();
	}

	@Test
	public void playerCastItemHasTheAppsRouteProviderAndWithNoDevicePlaybackStaysLocal() throws Exception {
		// Opens a queue of the folder's track ids (a null folder argument), starting at position
		// 0.
		IPlaybackService binder = MediaPlaybackServiceStub.asInterface(service.get().onBind(new Intent()));
		binder.open(MusicUtils.getTrackIdsForFolder(app, null), 0);
		MediaPlaybackActivity player = Robolectric.buildActivity(MediaPlaybackActivity.class).setup().get();
		// Runs queued main-thread work, such as the bind callback and menu setup, before the
		// toolbar is inspected.
		ShadowLooper.idleMainLooper();

		// The player's cast item (CAST_TO, 47) in its toolbar's menu.
		MenuItem cast = toolbar(player.getWindow().getDecorView()).getMenu().findItem(47);
		MediaRouteActionProvider provider = (MediaRouteActionProvider) MenuItemCompat.getActionProvider(cast);
		assertTrue(provider instanceof MusicUtils.PPOMediaRouteActionProvider);
		// The control category joins the Cast category prefix with the app's cast_application_id
		// resource.
		assertEquals("com.google.android.gms.cast.CATEGORY_CAST/" + app.getString(R.string.cast_application_id),
				provider.getRouteSelector().getControlCategories().get(0));
		// Hidden because no route matching the selector is available.
		assertFalse(provider.isVisible());

		binder.play();
		assertTrue(binder.isPlaying());
		// Local play leaves no cast session and no remote media client on the player.
		assertNull(service.get().castSessionManager.getCurrentCastSession());
		assertNull(service.get().player.remoteMediaClient);
	}

	/**
	 * Depth-first search that returns the first Toolbar met in child order, or null if none
	 * exists. The loop condition skips views that are not ViewGroups.
	 */
	private static Toolbar toolbar(View v) {
		if (v instanceof Toolbar) {
			return (Toolbar) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			Toolbar t = toolbar(((ViewGroup) v).getChildAt(i));
			if (t != null) {
				return t;
			}
		}
		return null;
	}
}
