/*
 * Exercises the song list, search and playlist screens inside BrowsingActivity, and the
 * voice-search entry of QueryBrowserActivity, against a real MediaPlaybackService. setUp resets
 * WorkManager, registers the music folder and creates the service. It hands the service's binder
 * both to the test, through the stub's asInterface, and to Robolectric's bindService, so the
 * screens and the assertions reach the same service; tearDown destroys it. The static helpers open
 * a browser by its extra and poll until asynchronous loading is done. They also flatten adapters
 * and the queue into comma-joined title strings, which the tests compare.
 */
package com.lorvirel.playerprp.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.ListAdapter;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.android.providers.media.MediaProvider;
import com.lorvirel.playerprp.BrowsingActivity;
import com.lorvirel.playerprp.IPlaybackService;
import com.lorvirel.playerprp.MediaPlaybackService;
import com.lorvirel.playerprp.MediaPlaybackServiceStub;
import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.ShareFragment;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The songs, search and folder browsers as the library screen shows them, and the voice search,
 * over the media stand-in's four tracks (Copper Road and Slow River at the top of the music
 * folder, Morning Light and Evening Tide of Ada Quill in First Steps), with the playback service
 * bound.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackBrowsersTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<MediaPlaybackService> service;
	private IPlaybackService binder;

	@Before
	public void setUp() {
		// Clearing the delegate lets initialize run again in every test, because WorkManager
		// refuses a second initialization while an instance is set.
		WorkManagerImpl.setDelegate(null);
		WorkManager.initialize(app, new Configuration.Builder().build());
		MediaProvider.register(new File("src/test/resources/music"));
		// Only create() is called, so onStartCommand never runs; the tests reach the service
		// solely through its binder.
		service = Robolectric.buildService(MediaPlaybackService.class).create();
		binder = MediaPlaybackServiceStub.asInterface(service.get().onBind(new Intent()));
		// Any bindService from the activities for this component receives this binder, so their
		// calls land on the service created above rather than a new one.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlaybackService.class),
				service.get().onBind(new Intent()));
	}

	@After
	public void tearDown() {
		// Runs the service's onDestroy after each test, pairing with the create() in setUp.
		service.destroy();
	}

	/** The library screen opened with the browser extra, and the browser it shows. */
	public static Fragment open(String browser) {
		BrowsingActivity activity = Robolectric.buildActivity(BrowsingActivity.class,
				new Intent().putExtra("browser", browser)).setup().get();
		// Idled once so work posted during setup has run before the fragment is looked up.
		ShadowLooper.idleMainLooper();
		return activity.getSupportFragmentManager().findFragmentById(R.id.browsing_content);
	}

	/**
	 * Polls up to 100 times with 50 ms sleeps, about five seconds, and idles the main looper after
	 * each sleep so results posted from background threads get delivered. The final assertTrue
	 * turns a timeout into a test failure; note that the condition is evaluated once more there.
	 */
	public static void await(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.call());
	}

	/** The column of each row of the adapter, header rows (id -1) left out. */
	public static String rows(ListAdapter adapter, String column) {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			// getItem is cast before the header check, so header rows must also yield a Cursor or
			// null, or the cast throws.
			Cursor c = (Cursor) adapter.getItem(i);
			if (adapter.getItemId(i) != -1) {
				// For example, a header at position 0 followed by rows titled A, B and C gives "A,
				// B, C".
				names.append(names.length() > 0 ? ", " : "").append(c.getString(c.getColumnIndexOrThrow(column)));
			}
		}
		return names.toString();
	}

	/** The titles of the service's queue, in order. */
	public static String queue(IPlaybackService binder) throws Exception {
		StringBuilder titles = new StringBuilder();
		// Each queued id is looked up with its own query. An id missing from the library leaves
		// the cursor empty, and getString then throws.
		for (long id : binder.getQueue()) {
			try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {"title"}, "_id=" + id, null, null)) {
				c.moveToFirst();
				titles.append(titles.length() > 0 ? ", " : "").append(c.getString(0));
			}
		}
		return titles.toString();
	}

	@Test
	public void songsTabListsTheLibraryAndATapPlaysTheTrack() throws Exception {
		TrackListFragment songs = (TrackListFragment) open("tracklist");
		await(() -> songs.adapter.getCount() == 4);
		// Titles come back in alphabetical order, so Evening Tide sits between Copper Road and
		// Morning Light even though it shares a folder with Morning Light.
		assertEquals("Copper Road, Evening Tide, Morning Light, Slow River", rows(songs.adapter, "title"));

		// Position 1 is Evening Tide in that order. The click must start it and queue the whole
		// list in displayed order, as the next two assertions check.
		songs.listView.performItemClick(null, 1, songs.adapter.getItemId(1));
		assertTrue(binder.isPlaying());
		assertEquals("Evening Tide", binder.getTrackName());
		assertEquals("Copper Road, Evening Tide, Morning Light, Slow River", queue(binder));
	}

	@Test
	public void searchFindsTracksByTitleAndByArtist() throws Exception {
		QueryListFragment search = (QueryListFragment) open("search");
		search.setFilter("river");
		// The filter field is checked as well, so a count left over from an earlier query is not
		// mistaken for this query's result.
		await(() -> "river".equals(search.filter) && search.adapter.getCount() == 2);
		// Two rows but only one title: the other row is a header (id -1), which rows() drops.
		assertEquals("Slow River", rows(search.adapter, "title"));

		search.setFilter("quill");
		// The seven rows are three header rows plus the artist, the album and the two songs.
		await(() -> "quill".equals(search.filter) && search.adapter.getCount() == 7);
		// The artist, their album and its two songs, each kind under its header row.
		assertEquals("artist, album, audio/mpeg, audio/mpeg", rows(search.adapter, "mime_type"));
		// Artist and album rows have no title, so rows() renders them as "null". Stripping those
		// leaves the songs in the order the search returns them, which differs from the songs
		// tab's alphabetical order.
		assertEquals("Morning Light, Evening Tide", rows(search.adapter, "title").replace("null, null, ", ""));
	}

	@Test
	public void voiceSearchForATitlePlaysIt() throws Exception {
		// The intent carries the spoken query, a title extra and the audio entry type as focus.
		// The activity acts on it during setup, with no row tapped by the test.
		Robolectric.buildActivity(QueryBrowserActivity.class,
				new Intent(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH)
						.putExtra(MediaStore.EXTRA_MEDIA_FOCUS, MediaStore.Audio.Media.ENTRY_CONTENT_TYPE)
						.putExtra(SearchManager.QUERY, "slow river")
						.putExtra(MediaStore.EXTRA_MEDIA_TITLE, "Slow River")).setup();
		ShadowLooper.idleMainLooper();
		assertTrue(binder.isPlaying());
		assertEquals("Slow River", binder.getTrackName());
	}

	@Test
	public void voiceSearchForAnAlbumPlaysItsTracks() throws Exception {
		Robolectric.buildActivity(QueryBrowserActivity.class,
				new Intent(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH)
						.putExtra(MediaStore.EXTRA_MEDIA_FOCUS, MediaStore.Audio.Albums.ENTRY_CONTENT_TYPE)
						.putExtra(SearchManager.QUERY, "First Steps album")
						.putExtra(MediaStore.EXTRA_MEDIA_ALBUM, "First Steps")).setup();
		ShadowLooper.idleMainLooper();
		assertTrue(binder.isPlaying());
		// Album focus queues both First Steps songs in this order, not only the first match.
		assertEquals("Morning Light, Evening Tide", queue(binder));
	}

	@Test
	public void removingATrackFromAPlaylistThroughMultiSelectRemovesIt() throws Exception {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Playlists.NAME, "Road trip");
		// insert returns the new playlist's URI, whose last path segment is its id.
		Uri playlist = app.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
		long playlistId = Long.parseLong(playlist.getLastPathSegment());
		long[] all = MusicUtils.getTrackIdsForFolder(app, null);
		// The first three ids are taken without assuming which titles they are, so the test later
		// reads the second title back from the adapter.
		MusicUtils.appendTracksToPlaylist(app, new long[] {all[0], all[1], all[2]}, "Road trip", playlistId, true, false);

		// The playlist picked in a browser opens its tracks.
		BrowsingActivity activity = (BrowsingActivity) open("tracklist").getActivity();
		activity.onItemRemoved("Road trip", playlistId);
		ShadowLooper.idleMainLooper();
		// The fragment is fetched again because onItemRemoved replaced the one that open()
		// returned.
		TrackListFragment tracks = (TrackListFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.browsing_content);
		// The adapter null check covers the new fragment before its first load has created one.
		await(() -> tracks.adapter != null && tracks.adapter.getCount() == 3);
		// rows() skips id -1 rows, so index 1 is the second track whatever header the list shows.
		String second = rows(tracks.adapter, "title").split(", ")[1];

		// A long tap on the second track (below the header row) selects it; remove from playlist.
		tracks.listView.getOnItemLongClickListener().onItemLongClick(tracks.listView,
				tracks.listView.getChildAt(2), 2, tracks.adapter.getItemId(1));
		// The long tap passes list position 2 but the adapter id of row 1, because the list has a
		// header above the adapter's rows. The menu item id is handed straight to the action mode
		// callback.
		tracks.actionModeCallback.onActionItemClicked(tracks.actionMode, new RoboMenuItem(71));
		await(() -> tracks.adapter.getCount() == 2);
		// This checks the provider as well as the list, so the removal must have reached the
		// playlist table and not only the display.
		assertEquals(2, MusicUtils.getSongListForPlaylist(app, playlistId, null).length);
		assertFalse(rows(tracks.adapter, "title").contains(second));
	}

	@Test
	public void sharingASongAgainReplacesTheEarlierShareWorker() throws Exception {
		TrackListFragment songs = (TrackListFragment) open("tracklist");
		await(() -> songs.adapter.getCount() == 4);
		// Two rounds share song 0 and then song 1, each selected by its own long tap, with the
		// same menu id and the same first dialog entry.
		for (int n = 0; n < 2; n++) {
			// A long tap selects the song; share it without an attachment.
			songs.listView.getOnItemLongClickListener().onItemLongClick(songs.listView,
					songs.adapter.getView(n, null, songs.listView), n, songs.adapter.getItemId(n));
			songs.actionModeCallback.onActionItemClicked(songs.actionMode, new RoboMenuItem(28));
			ShadowLooper.idleMainLooper();
			// The latest dialog is the one the menu item just opened; idling beforehand lets it be
			// shown.
			shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
			ShadowLooper.idleMainLooper();
		}
		// Exactly one ShareFragment may remain after two shares, so the second share must not
		// leave a fragment beside the first.
		assertEquals(1, songs.getActivity().getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof ShareFragment).count());
	}

	@Test
	public void aSongsDetailsShowEachValueWithItsCaption() throws Exception {
		TrackListFragment songs = (TrackListFragment) open("tracklist");
		await(() -> songs.adapter.getCount() == 4);
		songs.listView.getOnItemLongClickListener().onItemLongClick(songs.listView,
				songs.listView.getChildAt(0), 0, songs.adapter.getItemId(0));
		songs.actionModeCallback.onActionItemClicked(songs.actionMode, new RoboMenuItem(55));
		ShadowLooper.idleMainLooper();
		// The details dialog is found by its fragment tag, so renaming that tag breaks this
		// lookup.
		Dialog details = ((DialogFragment) songs.getActivity().getSupportFragmentManager()
				.findFragmentByTag("ViewSongDetailsFragment")).getDialog();
		// The title view's grandparent is taken as the table, so this depends on the nesting
		// TextView in TableRow in TableLayout.
		TableLayout table = (TableLayout) details.findViewById(R.id.get_details_title).getParent().getParent();
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < table.getChildCount(); i++) {
			TableRow row = (TableRow) table.getChildAt(i);
			rows.append(((TextView) row.getChildAt(0)).getText()).append(": ")
					.append(((TextView) row.getChildAt(1)).getText()).append('\n');
		}
		// All 17 rows must be present, though only the captions checked below are pinned to
		// values.
		assertEquals(17, table.getChildCount());
		assertTrue(rows.toString(), rows.toString().contains("Title: Copper Road\nAlbum: Night Market\nArtist: The Lanterns\n"));
		// "Disc: " followed by nothing shows that a missing value keeps its row with empty text.
		assertTrue(rows.toString(), rows.toString().contains("Composer: Cora Vale\nGenre: Rock\nTrack: 3\nDisc: \nYear: 2021\n"));
	}
}
