package com.lorvirel.playerprp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.preference.PreferenceManager;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.android.providers.media.MediaProvider;
import com.lorvirel.playerprp.album.AlbumBrowsers;
import com.lorvirel.playerprp.favorites.ArtworkCache;
import com.lorvirel.playerprp.track.TrackBrowsersTest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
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

/** Favorites as the library screen's drawer shows them, over the media stand-in's four tracks. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<MediaPlaybackService> service;

	@Before
	public void setUp() {
		WorkManagerImpl.setDelegate(null);
		WorkManager.initialize(app, new Configuration.Builder().build());
		MediaProvider.register(new File("src/test/resources/music"));
		service = Robolectric.buildService(MediaPlaybackService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlaybackService.class),
				service.get().onBind(new Intent()));
	}

	@After
	public void tearDown() {
		service.destroy();
	}

	/** The drawer's favorites, by their position and title. */
	private static List<String> favorites(BrowsingActivity activity) {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < activity.listAdapter.getCount(); i++) {
			if (activity.listAdapter.getFavoriteId(i) != -1) {
				titles.add(((FavoritesItem) activity.listAdapter.getItem(i)).getItem().getName());
			}
		}
		return titles;
	}

	@Test
	public void anAlbumAddedToFavoritesShowsInTheDrawerUntilRemoved() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("album_layout", "albumlist").commit();
		BrowsingActivity activity = Robolectric.buildActivity(BrowsingActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		LibraryDrawer.choose(activity, R.id.albumtab);
		List<String> before = favorites(activity);
		int stored = ArtworkCache.getInstance(app).getCount();

		// the album's "add to favorites" item: the drawer shows it last among the favorites
		assertTrue(AlbumBrowsers.act(activity, "Night Market", 72));
		ShadowLooper.idleMainLooper();
		List<String> after = favorites(activity);
		assertEquals(before.size() + 1, after.size());
		assertEquals("Night Market", after.get(after.size() - 1));

		// In the drawer's edit mode a tap on a favorite dismisses it; it goes once the undo time is up.
		activity.editSlidingButton.performClick();
		int row = activity.listAdapter.getFavoritesPosition() + after.size();
		activity.listView.performItemClick(activity.listAdapter.getView(row, null, activity.listView), row,
				activity.listAdapter.getItemId(row));
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals(before, favorites(activity));
		assertEquals(stored, ArtworkCache.getInstance(app).getCount());
	}

	/** The library screen as the launcher opens it. */
	private BrowsingActivity launch() {
		Robolectric.buildActivity(MusicBrowserActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		BrowsingActivity activity = Robolectric.buildActivity(BrowsingActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	@Test
	public void theFavoritePickedLastShowsOnTheNextStart() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		BrowsingActivity first = launch();
		// The first start's favorites (recently added, top rated, most played): the last one.
		int row = first.listAdapter.getFavoritesPosition() + favorites(first).size();
		String name = favorites(first).get(favorites(first).size() - 1);
		first.listView.performItemClick(first.listAdapter.getView(row, null, first.listView), row,
				first.listAdapter.getItemId(row));
		ShadowLooper.idleMainLooper();
		new BrowsingDrawerCloseListener(first).a();
		// The title comes once the browser has loaded its list, off the main thread.
		TrackBrowsersTest.await(() -> name.equals(first.getSupportActionBar().getTitle()));
		first.finish();

		BrowsingActivity next = launch();
		TrackBrowsersTest.await(() -> name.equals(next.getSupportActionBar().getTitle()));
	}
}
