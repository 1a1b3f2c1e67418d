/*
 * Launches MusicBrowserActivity under Robolectric and reads what it started from the application
 * shadow. setUp gives WorkManager a fresh instance for each test and registers the test music
 * folder. One test grants storage and checks three things: the forwarded BrowsingActivity intent
 * with its extras, the launcher finishing, and the migration count staying at three after a second
 * launch. The other denies storage and checks that the screen closes after the result.
 */
package com.lorvirel.playerprp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.android.providers.media.MediaProvider;
import com.lorvirel.playerprp.favorites.ArtworkCache;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The launcher: permission, the settings' migrations, and the way on to the library. */
@RunWith(RobolectricTestRunner.class)
public class MusicBrowserActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Clearing the WorkManager delegate removes an instance left by an earlier test, so
		// initialize can run again in the same process.
		WorkManagerImpl.setDelegate(null);
		WorkManager.initialize(app, new Configuration.Builder().build());
		MediaProvider.register(new File("src/test/resources/music"));
	}

	@Test
	public void firstStartMigratesOnceAndOpensTheLibraryWithTheExtras() {
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The browser and autoshuffle extras must reach the started library screen unchanged.
		Intent launch = new Intent(Intent.ACTION_MAIN).putExtra("browser", "artist").putExtra("autoshuffle", "true");
		MusicBrowserActivity first = Robolectric.buildActivity(MusicBrowserActivity.class, launch).setup().get();

		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(BrowsingActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("artist", next.getStringExtra("browser"));
		assertEquals("true", next.getStringExtra("autoshuffle"));
		assertTrue(first.isFinishing());
		// No playlist yet: recently added, top rated and most played become favorites.
		assertEquals(3, ArtworkCache.getInstance(app).getCount());

		Robolectric.buildActivity(MusicBrowserActivity.class, launch).setup();
		// A second launch must not add the three favorites again, so the migration runs only once.
		assertEquals(3, ArtworkCache.getInstance(app).getCount());
	}

	@Test
	public void deniedStorageCloses() {
		shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ActivityController<MusicBrowserActivity> launcher = Robolectric.buildActivity(MusicBrowserActivity.class).setup();
		// The result is delivered by hand, because Robolectric does not answer the request by
		// itself.
		launcher.get().onRequestPermissionsResult(0, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
				new int[] {PackageManager.PERMISSION_DENIED});
		assertTrue(launcher.get().isFinishing());
		// Only the permission request was started, not the library.
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(app).getNextStartedActivity().getAction());
		// After the permission request no further activity was started.
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}
}
