/*
 * Opens the folder browser through TrackBrowsersTest's open helper and checks its rows and the
 * playback its taps start, with a MediaPlaybackService created for each test. setUp resets
 * WorkManager, registers the music folder with the media provider, creates the service, and
 * registers its binder with the shadow application so that binding to the service from the app
 * gets a binder of that same instance. Queue contents and track names are read back through the
 * service interface.
 */
package com.lorvirel.playerprp.folderbrowser;

import static com.lorvirel.playerprp.track.TrackBrowsersTest.await;
import static com.lorvirel.playerprp.track.TrackBrowsersTest.open;
import static com.lorvirel.playerprp.track.TrackBrowsersTest.queue;
import static com.lorvirel.playerprp.track.TrackBrowsersTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.android.providers.media.MediaProvider;
import com.lorvirel.playerprp.IPlaybackService;
import com.lorvirel.playerprp.MediaPlaybackService;
import com.lorvirel.playerprp.MediaPlaybackServiceStub;
import com.lorvirel.playerprp.settings.PlayerProSettings;

import java.io.File;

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
import org.robolectric.fakes.RoboMenuItem;

/** The folder browser as the library screen shows it, over the media stand-in's music folder. */
@RunWith(RobolectricTestRunner.class)
public class FolderBrowserTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<MediaPlaybackService> service;
	private IPlaybackService binder;
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() {
		// Dropping any WorkManager instance an earlier test left lets initialize run again, since
		// WorkManager refuses a second initialization.
		WorkManagerImpl.setDelegate(null);
		WorkManager.initialize(app, new Configuration.Builder().build());
		MediaProvider.register(new File("src/test/resources/music"));
		service = Robolectric.buildService(MediaPlaybackService.class).create();
		binder = MediaPlaybackServiceStub.asInterface(service.get().onBind(new Intent()));
		// Bind requests for MediaPlaybackService are answered with a binder from the same service
		// instance the test reads through.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlaybackService.class),
				service.get().onBind(new Intent()));
	}

	@After
	public void tearDown() {
		service.destroy();
	}

	@Test
	public void listsTheMusicFolderAndPlayingAFolderQueuesItsTracks() throws Exception {
		FolderListFragment folders = (FolderListFragment) open("folder");
		// Waits until the cursor is loaded and the adapter holds four rows.
		await(() -> folders.cursor != null && folders.adapter.getCount() == 4);
		assertEquals("music", folders.currentFolder.getName());
		// ".." (the parent folder's row, id -1) first.
		assertEquals("First Steps, Copper Road, Slow River", rows(folders.adapter, "FILE_NAME"));

		// A long tap selects the First Steps folder; play.
		folders.listView.getOnItemLongClickListener().onItemLongClick(folders.listView,
				folders.listView.getChildAt(1), 1, folders.adapter.getItemId(1));
		// The long tap on row 1 starts the action mode. The callback then gets menu item id 5, and
		// playback must start with the folder's two tracks queued.
		folders.actionModeCallback.onActionItemClicked(folders.actionMode, new RoboMenuItem(5));
		assertTrue(binder.isPlaying());
		assertEquals("Morning Light, Evening Tide", queue(binder));
	}

	@Test
	public void tappingAFileBelowTheFoldersPlaysThatFile() throws Exception {
		FolderListFragment folders = (FolderListFragment) open("folder");
		await(() -> folders.cursor != null && folders.adapter.getCount() == 4);
		// "..", First Steps, Copper Road, Slow River: the first file, the third row.
		folders.listView.performItemClick(folders.listView.getChildAt(2), 2, folders.adapter.getItemId(2));
		assertTrue(binder.isPlaying());
		assertEquals("Copper Road", binder.getTrackName());
		assertEquals("Copper Road, Slow River", queue(binder));
	}

	@Test
	public void aLastFolderBesideTheMusicFolderGivesWayToTheMusicFolder() throws Exception {
		// Music holds one file and sits beside Music2, which is saved as the last selected folder.
		// With the music folder setting active, the browser still opens Music, not Music2.
		File music = tmp.newFolder("Music");
		new File(music, "song.mp3").createNewFile();
		File beside = tmp.newFolder("Music2");
		PlayerProSettings settings = PlayerProSettings.forContext(app, true);
		settings.setMusicFolder(music.getPath());
		settings.setMusicFolderActivation(true);
		settings.setLastSelectedFolder(beside.getPath());

		FolderListFragment folders = (FolderListFragment) open("folder");
		assertEquals(music.getAbsolutePath(), folders.currentFolder.getAbsolutePath());
	}
}
