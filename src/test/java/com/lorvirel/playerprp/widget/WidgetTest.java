/*
 * Tests the home-screen widget providers against a running playback service under Robolectric.
 * setUp indexes the test music folder, builds the service, binds it, and starts playing the first
 * of three tracks. Each test creates a widget through the shadow AppWidgetManager, passes the
 * started service intents to the service, and then reads the widget's drawn views. tearDown
 * destroys the service, so every test gets a fresh one.
 */
package com.lorvirel.playerprp.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v7.preference.ListPreference;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.lorvirel.playerprp.IPlaybackService;
import com.lorvirel.playerprp.MediaPlaybackService;
import com.lorvirel.playerprp.MediaPlaybackServiceStub;
import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.artwork.AlbumArtHelper;
import com.lorvirel.playerprp.settings.PlayerProSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The five home-screen widgets over the playback service, playing the test folder's tracks. The
 * launcher's part (placing a widget, clicking its views) is Robolectric's AppWidgetManager.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<MediaPlaybackService> playback;
	private IPlaybackService service;
	private ShadowAppWidgetManager widgets;
	/**
	 * Track ids of the test folder; setUp queues the first three, so each test needs at least
	 * three playable files there.
	 */
	private long[] t;

	@Before
	public void setUp() throws Exception {
		// Must come before getTrackIdsForFolder, which reads the ids through this provider.
		MediaProvider.register(new File("src/test/resources/music"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		t = MusicUtils.getTrackIdsForFolder(app, null);
		playback = Robolectric.buildService(MediaPlaybackService.class).create();
		// Gives the tests direct AIDL calls into the service instance created above.
		service = MediaPlaybackServiceStub.asInterface(playback.get().onBind(new Intent()));
		// Answers bindService for the service component with a binder from that same instance, so
		// binding code under test talks to it too.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlaybackService.class),
				playback.get().onBind(new Intent()));
		widgets = shadowOf(AppWidgetManager.getInstance(app));
		// Queue position 0 makes t[0] the playing track; the next-button test expects t[1] after
		// one step.
		service.open(new long[] {t[0], t[1], t[2]}, 0);
		service.play();
	}

	@After
	public void tearDown() {
		playback.destroy();
	}

	/** Hands the service the commands started for it (widget updates, button clicks). */
	private void deliverServiceCommands() {
		// Drains every pending started-service intent; those aimed at other components are
		// consumed and dropped.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
			if (MediaPlaybackService.class.getName().equals(i.getComponent().getClassName())) {
				// Runs onStartCommand with flags 0 and start id 1 for each intent in arrival
				// order.
				playback.withIntent(i).startCommand(0, 1);
			}
		}
		// Runs work the service posted, such as pushing new widget views, before callers read
		// them.
		ShadowLooper.idleMainLooper();
	}

	/** Places a widget as the launcher does: its provider draws it, the service fills it in. */
	private View place(Class<? extends AppWidgetProvider> provider, int layout) {
		// Creating the widget runs the provider, whose service requests stay pending until
		// delivered below.
		int id = widgets.createWidget(provider, layout);
		deliverServiceCommands();
		return widgets.getViewFor(id);
	}

	private static String text(View widget, int id) {
		return ((TextView) widget.findViewById(id)).getText().toString();
	}

	@Test
	public void eachWidgetShowsThePlayingTrack() {
		// Provider and layout pairs; every widget must show the same title and artist for t[0].
		Object[][] all = {{MediaAppWidgetProvider.class, R.layout.widget_home_classic},
				{MediaAppWidgetProviderSmall.class, R.layout.widget_home_small},
				{MediaAppWidgetProviderMedium.class, R.layout.widget_home_medium},
				{MediaAppWidgetProviderLarge.class, R.layout.widget_home_large},
				{MediaAppWidgetProviderPlus.class, R.layout.widget_home_plus}};
		for (Object[] w : all) {
			@SuppressWarnings("unchecked")
			View widget = place((Class<? extends AppWidgetProvider>) w[0], (Integer) w[1]);
			// The class name as message tells which widget failed.
			assertEquals(w[0].toString(), "Copper Road", text(widget, R.id.title));
			assertEquals(w[0].toString(), "The Lanterns", text(widget, R.id.artist));
		}
	}

	@Test
	public void theNextButtonMovesTheServiceToTheNextTrack() throws Exception {
		int id = widgets.createWidget(MediaAppWidgetProviderPlus.class, R.layout.widget_home_plus);
		deliverServiceCommands();
		// The click only queues a start intent, so a second delivery is needed before the service
		// advances.
		widgets.getViewFor(id).findViewById(R.id.control_next).performClick();
		deliverServiceCommands();
		assertEquals(t[1], service.getAudioId());
		// The service's change redraws the widget.
		assertEquals("Morning Light", text(widgets.getViewFor(id), R.id.title));
	}

	@Test
	public void configuringAWidgetStoresItsSkinAndAddsIt() {
		int id = widgets.createWidget(MediaAppWidgetProviderPlus.class, R.layout.widget_home_plus);
		Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		ActivityController<MediaAppWidgetConfigurePlus> controller =
				Robolectric.buildActivity(MediaAppWidgetConfigurePlus.class, configure).setup();
		MediaAppWidgetConfigurePlus activity = controller.get();
		// Runs work posted during setup before the fragment's preference is looked up.
		ShadowLooper.idleMainLooper();
		ListPreference skin = (ListPreference) activity.fragment.findPreference("appwidget_skin");
		// Mirrors how a ListPreference applies a user's pick: the listener may veto the value
		// before it is stored.
		if (skin.callChangeListener("neutral")) {
			skin.setValue("neutral");
		}
		activity.findViewById(R.id.configure_save).performClick();
		// Saving must finish with RESULT_OK and echo the widget id, or the launcher would drop the
		// widget.
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(id, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		assertEquals("neutral", PlayerProSettings.forContext(app).getAppWidgetSkin(id));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPlacedWidgetShowsThePlayingAlbumsNewArt() throws Exception {
		int id = widgets.createWidget(MediaAppWidgetProviderPlus.class, R.layout.widget_home_plus);
		deliverServiceCommands();
		// Guards against the red result coming from art already shown.
		assertFalse(redArt(widgets.getViewFor(id)));
		// art picked for the playing album (a plain red square), announced as the player does
		try (InputStream red = new FileInputStream("src/test/resources/web/albums/Ada Quill - First Steps.png")) {
			// Stores the image as the playing album's art, keyed by its file, album name and id.
			assertTrue(AlbumArtHelper.saveAlbumArtStream(app, service.getData(), service.getAlbumName(), service.getAlbumId(), red));
		}
		LocalBroadcastManager.getInstance(app).sendBroadcast(
				new Intent("com.lorvirel.playerprp.albumartupdate").putExtra("albumid", service.getAlbumId()));
		// Lets the broadcast reach its receiver and the widget be redrawn.
		ShadowLooper.idleMainLooper();
		assertTrue(redArt(widgets.getViewFor(id)));
	}

	private static boolean redArt(View widget) {
		Bitmap art = ((BitmapDrawable) ((ImageView) widget.findViewById(R.id.appwidget_art)).getDrawable()).getBitmap();
		// Samples only the centre pixel; pure red (255, 0, 0) passes, while a scaled edge or
		// border would not matter.
		int c = art.getPixel(art.getWidth() / 2, art.getHeight() / 2);
		return Color.red(c) > 150 && Color.green(c) < 100 && Color.blue(c) < 100;
	}
}
