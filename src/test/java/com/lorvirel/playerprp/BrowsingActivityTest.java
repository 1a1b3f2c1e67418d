/*
 * Robolectric tests of BrowsingActivity, the library screen, run against a media provider
 * registered over the test music folder and a MediaPlaybackService created in the same process.
 * setUp resets WorkManager, registers the provider and creates the service. It keeps a binder to
 * the service for the test and also tells the shadow application to return that service's binder
 * to any bindService for it, so the activity and the test act on one service. Each test builds the
 * activity and idles the main looper before asserting. Work that finishes later is polled with
 * short sleeps or TrackBrowsersTest.await.
 */
package com.lorvirel.playerprp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.android.providers.media.MediaProvider;
import com.lorvirel.playerprp.folderbrowser.FolderListFragment;
import com.lorvirel.playerprp.track.TrackBrowsersTest;
import com.lorvirel.playerprp.track.TrackListFragment;

import java.io.File;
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

/** The library screen over the media stand-in's four tracks, with the playback service bound. */
@RunWith(RobolectricTestRunner.class)
public class BrowsingActivityTest {
	/**
	 * Robolectric's application for the current test; the shadows, broadcasts and started-activity
	 * checks below all go through it.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Controller for the service created in setUp; tearDown destroys it so its state does not
	 * carry into the next test.
	 */
	private ServiceController<MediaPlaybackService> service;
	/**
	 * Typed interface over the service's binder, used to open and play tracks before any activity
	 * is built.
	 */
	private IPlaybackService binder;

	@Before
	public void setUp() {
		// Clears any WorkManager instance left by an earlier test, since WorkManager.initialize
		// throws if it is already initialized in the process.
		WorkManagerImpl.setDelegate(null);
		WorkManager.initialize(app, new Configuration.Builder().build());
		// Registered before the service and activity are created, so their media store queries see
		// this folder's tracks.
		MediaProvider.register(new File("src/test/resources/music"));
		service = Robolectric.buildService(MediaPlaybackService.class).create();
		// onBind is called twice: once for the test's own binder here, and once for the binder
		// Robolectric hands to the activity's bindService.
		binder = MediaPlaybackServiceStub.asInterface(service.get().onBind(new Intent()));
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlaybackService.class),
				service.get().onBind(new Intent()));
	}

	@After
	public void tearDown() {
		service.destroy();
	}

	/**
	 * setup() runs the activity through create, start, resume and visible; idling the looper then
	 * runs what was posted meanwhile, such as the service connection callback.
	 */
	private BrowsingActivity open() {
		BrowsingActivity activity = Robolectric.buildActivity(BrowsingActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	/**
	 * Returns the numberitems text of the drawer row whose content id equals tab, or null if no
	 * row has it. Passing no convertView inflates a fresh row each call, so it reads the count the
	 * adapter holds now.
	 */
	private String row(BrowsingActivity activity, int tab) {
		for (int i = 0; i < activity.listAdapter.getCount(); i++) {
			if (activity.listAdapter.getContentId(i) == tab) {
				return ((TextView) activity.listAdapter.getView(i, null, activity.listView)
						.findViewById(R.id.numberitems)).getText().toString();
			}
		}
		return null;
	}

	@Test
	public void drawerListsTheBrowsersWithTheLibrarysCounts() throws Exception {
		BrowsingActivity activity = open();
		// The counts come from background tasks over the media store, started as the rows show.
		for (int i = 0; i < 100 && "--".equals(row(activity, R.id.songtab)); i++) {
			// The loop runs at most 100 times at 20 ms, about two seconds, while the songs row
			// still shows "--"; each pass idles the looper so finished tasks can post their
			// counts.
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		// Only the songs row is polled, so these album and artist checks count on their tasks
		// having finished by then.
		assertEquals("3", row(activity, R.id.albumtab));
		assertEquals("3", row(activity, R.id.artisttab));
		assertEquals("4", row(activity, R.id.songtab));
		assertEquals(9, activity.listAdapter.getBrowsersCount());
	}

	@Test
	public void nowPlayingBarShowsThePlayingTrackAndOpensThePlayer() throws Exception {
		// Queues the ids getTrackIdsForFolder returns for a null folder, starting at position 0,
		// and plays before the activity exists, so the bar must pick up the state when it binds.
		binder.open(MusicUtils.getTrackIdsForFolder(app, null), 0);
		binder.play();
		BrowsingActivity activity = open();
		// Compared with what the service reports rather than fixed strings, so the test does not
		// depend on which track comes first.
		assertEquals(binder.getTrackName(), activity.nowPlayingTitleView.getText().toString());
		assertEquals(binder.getArtistName(), activity.nowPlayingArtistView.getText().toString());
		assertTrue(activity.nowPlayingBar.isShown());

		long now = SystemClock.uptimeMillis();
		// A DOWN then an UP at the same point, 5 px into the area, make a tap; the player must
		// then be the next activity the application started.
		activity.nowPlayingTouchArea.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		activity.nowPlayingTouchArea.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
		Intent player = shadowOf(app).getNextStartedActivity();
		assertEquals(MediaPlaybackActivity.class.getName(), player.getComponent().getClassName());
	}

	@Test
	public void aTypedSearchStillFiltersAfterAPlaybackChange() throws Exception {
		// The track list fills asynchronously, so await polls until all four tracks show before
		// the search is typed.
		TrackListFragment songs = (TrackListFragment) TrackBrowsersTest.open("tracklist");
		TrackBrowsersTest.await(() -> songs.getListView().getAdapter().getCount() == 4);
		BrowsingActivity activity = (BrowsingActivity) songs.getActivity();
		activity.searchMenuItem.expandActionView();
		// Passing false types the query without submitting it, so the drop to one row must come
		// from the text change alone.
		activity.searchView.setQuery("river", false);
		TrackBrowsersTest.await(() -> songs.getListView().getAdapter().getCount() == 1);

		// A play/pause or track change: the bar and the menu are made again.
		app.sendBroadcast(new Intent("com.lorvirel.playerprp.playstatechanged"));
		// A second of main looper time lets the broadcast's receiver run along with any delayed
		// rebuild it posts.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(activity.searchMenuItem.isActionViewExpanded());
		assertEquals("river", activity.searchView.getQuery().toString());
		assertEquals("Slow River", TrackBrowsersTest.rows(songs.getListView().getAdapter(), "title"));
	}

	@Test
	public void thePlayersShowFolderOpensTheFolderAlone() throws Exception {
		binder.open(MusicUtils.getTrackIdsForFolder(app, null), 0);
		binder.play();
		// The permission is granted before the player activity is built.
		shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		MediaPlaybackActivity player = Robolectric.buildActivity(MediaPlaybackActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		// Expected title: a slash followed by the name of the folder holding the playing file.
		String folder = "/" + new File(binder.getPath()).getParentFile().getName();
		// Opens the player's overflow menu and runs its item with id 51; the activity intent this
		// starts is used to build the library screen below.
		player.findViewById(player.viewIds.overflowId).performClick();
		player.overflowMenu.getMenu().performIdentifierAction(51, 0);
		Intent intent = shadowOf(app).getNextStartedActivity();

		BrowsingActivity activity = Robolectric.buildActivity(BrowsingActivity.class, intent).setup().get();
		// The title's refresh of the drawer's list, 600 ms on, finds it without the drawer.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// Built from that intent, the screen has no sliding drawer and shows the folder list
		// fragment directly.
		assertNull(activity.slidingMenu);
		assertTrue(activity.currentFragment instanceof FolderListFragment);
		// The title is polled rather than read once, because it appears only after the folder list
		// has loaded.
		TrackBrowsersTest.await(() -> folder.equals(activity.getSupportActionBar().getTitle()));
	}
}
