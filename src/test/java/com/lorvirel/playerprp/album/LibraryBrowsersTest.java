/*
 * Drives the library screen through its drawer into each of the four browsers and checks what they
 * list, filter, play, add to playlists, delete and clear. Each test gets a fresh copy of the music
 * resources, registered with MediaProvider, plus a newly initialised WorkManager and a created
 * MediaPlaybackService. That service's binder is queried directly and also handed to the screen's
 * bindService. Lists fill asynchronously, so tests poll with await, draining the main looper
 * between tries, before reading rows, and they drive dialogs by tag through confirm. open stores
 * the layout preference before building the activity, so each call picks a browser's list or grid
 * variant.
 */
package com.lorvirel.playerprp.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.android.providers.media.MediaProvider;
import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.BrowsingActivity;
import com.lorvirel.playerprp.IPlaybackService;
import com.lorvirel.playerprp.LibraryDrawer;
import com.lorvirel.playerprp.MediaPlaybackService;
import com.lorvirel.playerprp.MediaPlaybackServiceStub;
import com.lorvirel.playerprp.artist.ArtistBrowsers;
import com.lorvirel.playerprp.composer.ComposerBrowsers;
import com.lorvirel.playerprp.genre.GenreBrowsers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The album, artist, composer and genre browsers as the library screen shows them from its drawer,
 * over a copy of the media stand-in's four tracks (three albums, artists and genres, four
 * composers), with the playback service bound.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryBrowsersTest {
	/**
	 * Holds the per-test copy of the music; JUnit deletes the folder after each test, so deleting
	 * tracks only ever touches the copy.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<MediaPlaybackService> service;
	/**
	 * Client interface to the service created in setUp, used to read the queue and the now-playing
	 * names after the screen acts.
	 */
	private IPlaybackService binder;

	@Before
	public void setUp() throws Exception {
		// A copy, since deleting tracks deletes their files.
		Path from = new File("src/test/resources/music").toPath();
		// Each source path is relativized against the resource root and resolved by string onto
		// the temp folder, so a file under music/First Steps lands under the copy's First Steps
		// folder.
		Path music = tmp.newFolder("music").toPath();
		// Files.walk visits a directory before its contents, so each folder is created before
		// files are copied into it; try-with-resources closes the stream it opens.
		try (Stream<Path> files = Files.walk(from)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path to = music.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) Files.createDirectories(to);
				else Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
			}
		}
		// Drops the WorkManager left by an earlier test, since initialize throws
		// IllegalStateException when an instance already exists.
		WorkManagerImpl.setDelegate(null);
		WorkManager.initialize(app, new Configuration.Builder().build());
		// Comes after the copy, so the registered folder already holds every track.
		MediaProvider.register(music.toFile());
		service = Robolectric.buildService(MediaPlaybackService.class).create();
		binder = MediaPlaybackServiceStub.asInterface(service.get().onBind(new Intent()));
		// Makes the activity's bindService to MediaPlaybackService receive this service's binder,
		// so the screen and the binder field talk to the same service object.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlaybackService.class),
				service.get().onBind(new Intent()));
	}

	@After
	public void tearDown() {
		// Destroys the service created in setUp, ending its lifecycle before the next test builds
		// another.
		service.destroy();
	}

	/** The library screen with a browser chosen in its drawer, in the list or grid layout. */
	private BrowsingActivity open(int tab, String layoutKey, String layout) {
		// commit writes synchronously, so the layout choice is stored before the activity below is
		// built and set up.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(layoutKey, layout).commit();
		BrowsingActivity activity = Robolectric.buildActivity(BrowsingActivity.class).setup().get();
		// Runs the work the activity posted while starting before the drawer switches browsers.
		ShadowLooper.idleMainLooper();
		LibraryDrawer.choose(activity, tab);
		return activity;
	}

	/** The browser the library screen shows. */
	private static Fragment shown(BrowsingActivity activity) {
		// Every browser is placed in browsing_content, so this returns whichever one the last
		// drawer choice put there.
		return activity.getSupportFragmentManager().findFragmentById(R.id.browsing_content);
	}

	private static void await(Callable<Boolean> done) throws Exception {
		// Polls up to 100 times with 50 ms sleeps, about five seconds, running main-looper tasks
		// each round so loaders can deliver; the final assertion fails the test if done never
		// held.
		for (int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.call());
	}

	private static String rows(ListAdapter adapter, String column) {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			Cursor c = (Cursor) adapter.getItem(i);
			// Puts ", " only before the second and later names, so three rows give "A, B, C" and
			// an empty adapter gives an empty string.
			names.append(names.length() > 0 ? ", " : "").append(c.getString(c.getColumnIndexOrThrow(column)));
		}
		return names.toString();
	}

	private int count(android.net.Uri uri, String where, String... args) {
		// A null projection asks for every column; only the row count is used, and
		// try-with-resources closes the cursor.
		try (Cursor c = app.getContentResolver().query(uri, null, where, args, null)) {
			return c.getCount();
		}
	}

	/** Clicks the positive button of the dialog shown under tag. */
	private static void confirm(FragmentManager fm, String tag) {
		// Idling first lets the pending dialog show so its fragment can be found by tag; idling
		// after lets the click's work run before the caller checks results.
		ShadowLooper.idleMainLooper();
		AppCompatDialogFragment dialog = (AppCompatDialogFragment) fm.findFragmentByTag(tag);
		((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void eachBrowserListsTheLibrary() throws Exception {
		AlbumFragment albums = (AlbumFragment) shown(open(R.id.albumtab, "album_layout", "albumlist"));
		// Waits for three rows and for the list view to be wired to the adapter, since either can
		// lag the other.
		await(() -> albums.adapter.getCount() == 3 && albums.listView.getAdapter() == albums.adapter);
		// The expected string fixes the row order as well as the names.
		assertEquals("First Steps, Night Market, Quiet Rooms", rows(albums.adapter, "album"));
		// open builds a new activity, so albumGrid is a different fragment from albums.
		AlbumGridFragment albumGrid = (AlbumGridFragment) shown(open(R.id.albumtab, "album_layout", "albumgrid"));
		await(() -> albumGrid.adapter.getCount() == 3 && albumGrid.gridView.getAdapter() == albumGrid.adapter);

		assertEquals("Ada Quill, Dee Marlow, The Lanterns", ArtistBrowsers.list(open(R.id.artisttab, "artist_layout", "artistlist")));
		assertEquals("Ada Quill, Dee Marlow, The Lanterns", ArtistBrowsers.grid(open(R.id.artisttab, "artist_layout", "artistgrid")));
		assertEquals("Ada Quill, Ben Harrow, Cora Vale, Dee Marlow",
				ComposerBrowsers.list(open(R.id.composertab, "composer_layout", "composerlist")));
		assertEquals("Ada Quill, Ben Harrow, Cora Vale, Dee Marlow",
				ComposerBrowsers.grid(open(R.id.composertab, "composer_layout", "composergrid")));
		assertEquals("Folk, Jazz, Rock", GenreBrowsers.list(open(R.id.genretab, "genre_layout", "genrelist")));
		assertEquals("Folk, Jazz, Rock", GenreBrowsers.grid(open(R.id.genretab, "genre_layout", "genregrid")));
	}

	@Test
	public void theAlbumGridShowsEachNameOverTheAlbumPlaceholder() throws Exception {
		AlbumGridFragment grid = (AlbumGridFragment) shown(open(R.id.albumtab, "album_layout", "albumgrid"));
		// Three laid-out cells plus loaded default art mean every row has been bound before the
		// cells are measured.
		await(() -> grid.gridView.getChildCount() == 3 && grid.defaultArt != null);
		ShadowLooper.idleMainLooper();
		// Three columns, as the adapter sizes its square cells: one row.
		assertEquals(grid.gridView.getChildAt(0).getTop(), grid.gridView.getChildAt(2).getTop());
		View cell = grid.gridView.getChildAt(0);
		TextView name = (TextView) cell.findViewById(R.id.line1);
		assertEquals("First Steps", name.getText().toString());
		assertTrue(name.isShown() && name.getHeight() > 0);
		// Maps the title's drawing rect into the cell's coordinates and requires it to lie wholly
		// inside the cell, so a clipped or overflowing title fails with the rect as the message.
		Rect bounds = new Rect();
		name.getDrawingRect(bounds);
		((ViewGroup) cell).offsetDescendantRectToMyCoords(name, bounds);
		assertTrue(bounds.toShortString(), new Rect(0, 0, cell.getWidth(), cell.getHeight()).contains(bounds));

		Bitmap art = ((BitmapDrawable) ((ImageView) cell.findViewById(R.id.icon)).getDrawable()).getBitmap();
		// sameAs compares size, config and pixels, so the cell must show exactly the placeholder
		// scaled to artSize.
		assertTrue(art.sameAs(grid.iconProvider.getScaledAlbumArtPlaceholder(grid.artSize)));
		// The genre grid's too.
		assertTrue(GenreBrowsers.showsAlbumPlaceholder(open(R.id.genretab, "genre_layout", "genregrid")));
	}

	@Test
	public void filterNarrowsTheList() throws Exception {
		AlbumFragment albums = (AlbumFragment) shown(open(R.id.albumtab, "album_layout", "albumlist"));
		await(() -> albums.adapter.getCount() == 3);
		// A lowercase query matching "Quiet Rooms" shows the filter ignores case.
		albums.setFilter("quiet");
		await(() -> albums.adapter.getCount() == 1);
		assertEquals("Quiet Rooms", rows(albums.adapter, "album"));
	}

	@Test
	public void tappingAnAlbumPlaysItWithThePlayClickAction() throws Exception {
		// Stored before open builds the activity, so the click action is in place when the row is
		// tapped.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("album_click_action", "play").commit();
		BrowsingActivity activity = open(R.id.albumtab, "album_layout", "albumlist");
		AlbumFragment albums = (AlbumFragment) shown(activity);
		await(() -> albums.adapter.getCount() == 3);
		// A null view is enough for the click here; position 0 is the first album in name order.
		albums.listView.performItemClick(null, 0, albums.adapter.getItemId(0));
		ShadowLooper.idleMainLooper();
		// Two queued tracks, the first album's tracks in the copied library.
		assertEquals(2, binder.getQueue().length);
		assertEquals("First Steps", binder.getAlbumName());
	}

	@Test
	public void playAllFromAnArtistQueuesItsTracks() throws Exception {
		BrowsingActivity activity = open(R.id.artisttab, "artist_layout", "artistlist");
		// Called so the list has rows before act, which reads the adapter without waiting; its
		// return value is not needed.
		ArtistBrowsers.list(activity);
		// Runs the menu action through the fragment's handler; the checks below state what it must
		// have queued.
		ArtistBrowsers.act(activity, "Ada Quill", 5);
		ShadowLooper.idleMainLooper();
		assertEquals(2, binder.getQueue().length);
		assertEquals("Ada Quill", binder.getArtistName());
	}

	@Test
	public void genreAddedToANewPlaylist() throws Exception {
		BrowsingActivity activity = open(R.id.genretab, "genre_layout", "genrelist");
		GenreBrowsers.list(activity);
		GenreBrowsers.act(activity, "Folk", 1);
		// The add-to-playlist dialog's "new playlist" row, then the new playlist dialog's save.
		GenreBrowsers.choose(activity, 4);
		// Tag of the new-playlist dialog; confirming it creates the playlist that the lookup below
		// finds by name.
		confirm(activity.getSupportFragmentManager(), "CreatePlaylistDialog2");
		long playlist = com.lorvirel.playerprp.MusicUtils.getPlaylistIdByName(app, "Playlist 1");
		// Counts the members straight from the playlist's members URI; the genre has two tracks.
		assertEquals(2, count(MediaStore.Audio.Playlists.Members.getContentUri("external", playlist), null));
	}

	@Test
	public void deleteAfterConfirmationRemovesTheTracks() throws Exception {
		BrowsingActivity activity = open(R.id.composertab, "composer_layout", "composerlist");
		ComposerBrowsers.list(activity);
		ComposerBrowsers.act(activity, "Cora Vale", 10);
		// Nothing is removed until the confirmation dialog's positive button is clicked.
		confirm(activity.getSupportFragmentManager(), "DeleteItemsFragment");
		// Deletion finishes asynchronously, so the count of four tracks is polled until it drops
		// to three.
		await(() -> count(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null) == 3);
		// No track with that composer may remain.
		assertEquals(0, count(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "composer=?", "Cora Vale"));
	}

	@Test
	public void clearingAGenresArtKeepsTheArtOfAGenreWhoseNameItBegins() throws Exception {
		// Mounted external storage lets the genre art folder be created and read there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File genres = new File(Environment.getExternalStorageDirectory(), "PlayerPro/Genres");
		genres.mkdirs();
		// One file name is a prefix of the other, so the clear action must match the whole genre
		// name to leave the second file alone.
		File rock = new File(genres, "playerpro.genre.rock.ppo");
		File rockAndRoll = new File(genres, "playerpro.genre.rockroll.ppo");
		Files.write(rock.toPath(), new byte[] {1, 2, 3});
		Files.write(rockAndRoll.toPath(), new byte[] {1, 2, 3});

		BrowsingActivity activity = open(R.id.genretab, "genre_layout", "genrelist");
		GenreBrowsers.list(activity);
		GenreBrowsers.act(activity, "Rock", 42);
		ShadowLooper.idleMainLooper();
		AppCompatDialogFragment dialog = (AppCompatDialogFragment)
				activity.getSupportFragmentManager().findFragmentByTag("GenreArtDialog");
		ListView rows = ((AlertDialog) dialog.getDialog()).getListView();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			// Rows are matched by text rather than position, so the clear row is found wherever
			// the dialog lists it.
			if (app.getString(R.string.clear_genre_art).equals(rows.getAdapter().getItem(i))) {
				rows.performItemClick(null, i, i);
			}
		}
		ShadowLooper.idleMainLooper();

		// File.length is 0 for a missing file, so this holds whether the art was deleted or
		// emptied, while the other file must keep its three bytes.
		assertEquals(0, rock.length());
		assertEquals(3, rockAndRoll.length());
	}
}
