/*
 * Drives the equalizer screen against a running MediaPlaybackService whose effects sit on the
 * audio session of a playing track, with DeviceEqualizer shadowing the platform equalizer. setUp
 * registers the music folder and starts the service. Each test opens the screen with openScreen,
 * acts through helpers that drag sliders, tap dialog rows or turn knobs, and then checks both the
 * views and the levels that a separate Equalizer reads on the same session. Tests that restart the
 * service destroy the controller and call startService again, and tearDown destroys whatever
 * screen and service are left.
 */
package com.lorvirel.playerprp.equalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.media.audiofx.DeviceEqualizer;
import com.android.providers.media.MediaProvider;
import com.lorvirel.playerprp.IPlaybackService;
import com.lorvirel.playerprp.MediaPlaybackService;
import com.lorvirel.playerprp.MediaPlaybackServiceStub;
import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.settings.PlayerProSettings;
import com.lorvirel.playerprp.soundpack.DspPackLoader;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The equalizer screen over the playback service's effects while a track of the test folder plays,
 * on the device's equalizer (5 bands, -1500..1500 mB).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceEqualizer.class)
public class EqualizerActivityTest {
	/**
	 * Holds only the first three band sliders, which the reset test checks as bands 0 to 2.
	 */
	private static final int[] SLIDERS = {R.id.eq_band1_seekbar, R.id.eq_band2_seekbar, R.id.eq_band3_seekbar};
	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<MediaPlaybackService> controller;
	private IPlaybackService service;
	/**
	 * Stays null until openScreen runs, and tearDown skips it then. A test that destroys the
	 * screen itself sets it back to null.
	 */
	private ActivityController<EqualizerActivity> screen;

	@Before
	public void setUp() throws Exception {
		MediaProvider.register(new File("src/test/resources/music"));
		startService();
	}

	@After
	public void tearDown() {
		if (screen != null) {
			screen.destroy();
		}
		controller.destroy();
	}

	/** The service creates the effects on its session (message 3); a track plays on it. */
	private void startService() throws Exception {
		controller = Robolectric.buildService(MediaPlaybackService.class).create();
		// The binder from onBind is wrapped as the service interface. The looper is then idled so
		// messages the service posted while being created are handled before tracks are opened.
		service = MediaPlaybackServiceStub.asInterface(controller.get().onBind(new Intent()));
		ShadowLooper.idleMainLooper();
		service.open(MusicUtils.getTrackIdsForFolder(app, null), 0);
		service.play();
	}

	/** As the player's effects item starts it (MediaPlaybackActivity.openEqualizer). */
	private EqualizerActivity openScreen() {
		screen = Robolectric.buildActivity(EqualizerActivity.class, new Intent().putExtra("fullscreen", false)).setup();
		return screen.get();
	}

	/** A band's level on the playing session, as any other Equalizer on it (the system panel's) reads it. */
	private short sessionLevel(int band) throws Exception {
		// A fresh Equalizer at priority 0 on the service's session. For example, after band 0 is
		// dragged to progress 2100, this reads 600 mB.
		return new Equalizer(0, service.getAudioSessionId()).getBandLevel((short) band);
	}

	/** The user drags a slider and lets go. */
	private void drag(int slider, int progress) {
		// Calls the listener by hand in the order a touch gives: start, progress, stop.
		// setProgress moves the bar itself, and the explicit onProgressChanged call passes
		// fromUser as true, as a real drag would.
		SeekBar bar = screen.get().findViewById(slider);
		SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
		listener.onStartTrackingTouch(bar);
		bar.setProgress(progress);
		listener.onProgressChanged(bar, progress, true);
		listener.onStopTrackingTouch(bar);
	}

	private AlertDialog dialog(String tag) {
		ShadowLooper.idleMainLooper();
		// Idles first so the DialogFragment shown by the last click has been added. It throws a
		// NullPointerException if no fragment has that tag.
		return (AlertDialog) ((DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
	}

	/** Picks a preset by name from the preset chooser (a tap on the preset name). */
	private void loadPreset(String name) {
		screen.get().findViewById(R.id.presets_spinner).performClick();
		// The index into getAvailablePresets is used as the chooser's row, so this relies on the
		// chooser listing presets in that order. An unknown name gives -1.
		String[] names = AudioEffectsManager.getEqualizer().getAvailablePresets();
		int index = Arrays.asList(names).indexOf(name);
		dialog("EditChangePresetFragment_Change").getListView().performItemClick(null, index, index);
		ShadowLooper.idleMainLooper();
	}

	/** Turns a knob a quarter turn clockwise, from its top to its right edge. */
	private void turn(int knob) {
		View v = screen.get().findViewById(knob);
		// r is half the view's width. The touch goes down at (r, 0), the top centre, and up at
		// (2r, r), the middle of the right edge. For example, a 200-pixel knob goes down at (100,
		// 0) and up at (200, 100).
		float r = v.getWidth() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, r, 0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 2 * r, r, 0));
	}

	private String text(int id) {
		return ((TextView) screen.get().findViewById(id)).getText().toString();
	}

	@Test
	public void theScreenShowsTheBandsOfTheSessionsEqualizer() {
		EqualizerActivity activity = openScreen();
		assertFalse(activity.isFinishing());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.eq_band5).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.eq_band6).getVisibility());
		assertEquals("60", text(R.id.eq_band1_freq));
		assertEquals("3.6K", text(R.id.eq_band4_freq));
		assertEquals("14K", text(R.id.eq_band5_freq));
		// The range labels are in dB: -1500 mB shows as -15 and 1500 mB as 15.
		assertEquals("-15", text(R.id.eq_band1_minrange));
		assertEquals("15", text(R.id.eq_band1_maxrange));
		// The default preset is flat: every slider in the middle of its 3000 mB range.
		assertEquals("Flat", text(R.id.presets_spinner));
		SeekBar first = activity.findViewById(R.id.eq_band1_seekbar);
		// A maximum of 3000 spans -1500..1500 mB, so progress p means p - 1500 mB, and 1500 is 0
		// mB.
		assertEquals(3000, first.getMax());
		assertEquals(1500, first.getProgress());
	}

	@Test
	public void aMovedBandReachesTheSessionAndASavedPresetLoadsBack() throws Exception {
		EqualizerActivity activity = openScreen();
		drag(R.id.eq_band1_seekbar, 2100);
		// 2100 - 1500 = 600 mB on band 0. A moved band also switches the preset label to Manual
		// and selects that band's icon.
		assertEquals(600, sessionLevel(0));
		assertEquals("Manual", text(R.id.presets_spinner));
		assertTrue(activity.findViewById(R.id.eq_band1_icon).isSelected());

		activity.findViewById(R.id.eq_save).performClick();
		AlertDialog save = dialog("SaveRenamePresetFragment_Save");
		EditText name = save.findViewById(R.id.preset);
		// A comma or a semicolon would split the name when the saved presets are read back.
		name.setText("Mine, loud");
		assertFalse(save.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
		name.setText("Mine");
		save.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Mine", text(R.id.presets_spinner));

		// Rock gives band 0 500 mB. Loading Mine afterwards brings back 600 mB and puts the slider
		// at 2100, so the preset was stored with its levels.
		loadPreset("Rock");
		assertEquals(500, sessionLevel(0));
		loadPreset("Mine");
		assertEquals("Mine", text(R.id.presets_spinner));
		assertEquals(600, sessionLevel(0));
		assertEquals(2100, ((SeekBar) activity.findViewById(R.id.eq_band1_seekbar)).getProgress());
	}

	@Test
	public void resetBringsEveryBandToFlat() throws Exception {
		EqualizerActivity activity = openScreen();
		drag(R.id.eq_band1_seekbar, 2100);
		drag(R.id.eq_band3_seekbar, 300);
		// Progress 300 gives 300 - 1500 = -1200 mB on band 2, the third slider.
		assertEquals(-1200, sessionLevel(2));
		activity.findViewById(R.id.eq_reset).performClick();
		for (int band = 0; band < SLIDERS.length; band++) {
			assertEquals(0, sessionLevel(band));
			assertEquals(1500, ((SeekBar) activity.findViewById(SLIDERS[band])).getProgress());
		}
		assertFalse(activity.findViewById(R.id.eq_band1_icon).isSelected());
	}

	@Test
	public void closingTheScreenKeepsTheEffectsOnTheTracksAndStoresThem() throws Exception {
		openScreen();
		drag(R.id.eq_band1_seekbar, 2100);
		// Only the screen is destroyed, not the service. screen is set to null so tearDown does
		// not destroy it a second time.
		screen.destroy();
		screen = null;
		// Still on the playing session, and the next track plays on it too.
		assertNotNull(AudioEffectsManager.getEqualizer());
		service.next();
		assertEquals(600, sessionLevel(0));
		// The service restores them when it starts again.
		controller.destroy();
		// The fresh service reads the stored levels back: 600 mB on the session, and slider 2100
		// on a newly opened screen.
		startService();
		assertEquals(600, sessionLevel(0));
		assertEquals(2100, ((SeekBar) openScreen().findViewById(R.id.eq_band1_seekbar)).getProgress());
	}

	@Test
	public void withoutTheSoundPackItReadsNotInstalledAndThePlayerPlays() throws Exception {
		PlayerProSettings settings = PlayerProSettings.forContext(app, true);
		settings.setUseDspPack(true);
		assertEquals(6, DspPackLoader.getPackState(app, settings));
		controller.destroy();
		// The service is restarted after the setting changes, so it builds its effects with the
		// pack requested but absent: no audio engine and no sound-pack flag, yet playback goes on
		// and an equalizer still exists.
		startService();
		assertNull(controller.get().getAudioEngine());
		assertFalse(AudioEffectsManager.isSoundPack());
		assertTrue(service.isPlaying());
		assertNotNull(AudioEffectsManager.getEqualizer());
	}

	@Test
	public void aSavedPresetIsRenamedAndDeleted() {
		EqualizerActivity activity = openScreen();
		// Indexes in getPresetNames serve as rows of the edit list. rock is taken before the
		// rename, so the same row is tapped later to delete Rock 2.
		String[] saved = AudioEffectsManager.getEqualizer().getPresetNames();
		int rock = Arrays.asList(saved).indexOf("Rock");
		rename("Rock", "Rock 2");
		assertEquals(-1, Arrays.asList(AudioEffectsManager.getEqualizer().getAvailablePresets()).indexOf("Rock"));

		activity.findViewById(R.id.eq_edit).performClick();
		dialog("EditChangePresetFragment_Edit").getListView().performItemClick(null, rock, rock);
		// Row 1 of this menu deletes, while rename uses row 0. After the delete there is one name
		// fewer than before the rename.
		dialog("DeleteRenamePresetFragment").getListView().performItemClick(null, 1, 1);
		ShadowLooper.idleMainLooper();
		assertEquals(saved.length - 1, AudioEffectsManager.getEqualizer().getPresetNames().length);
		assertEquals(-1, Arrays.asList(AudioEffectsManager.getEqualizer().getPresetNames()).indexOf("Rock 2"));
	}

	@Test
	public void renamingAPresetOverAnotherKeepsTheActivePreset() throws Exception {
		openScreen();
		// Renaming Rock to Pop while Flat is active leaves Flat's levels, 0 mB on band 0, on the
		// session.
		rename("Rock", "Pop");
		// Flat still plays, and the screen still names it.
		assertEquals("Flat", text(R.id.presets_spinner));
		assertEquals(0, sessionLevel(0));
		// Renamed over the active preset, Rock's levels play under its name.
		rename("Pop", "Flat");
		assertEquals("Flat", text(R.id.presets_spinner));
		// 500 mB is what loading Rock gave band 0 in the preset test, now playing under the name
		// Flat.
		assertEquals(500, sessionLevel(0));
	}

	/** The edit button, the preset, its rename row, the new name and the dialog's button. */
	private void rename(String from, String to) {
		screen.get().findViewById(R.id.eq_edit).performClick();
		// The index is looked up before the edit dialog opens, and it is -1 if from is not a saved
		// name.
		int index = Arrays.asList(AudioEffectsManager.getEqualizer().getPresetNames()).indexOf(from);
		dialog("EditChangePresetFragment_Edit").getListView().performItemClick(null, index, index);
		dialog("DeleteRenamePresetFragment").getListView().performItemClick(null, 0, 0);
		AlertDialog rename = dialog("SaveRenamePresetFragment");
		((EditText) rename.findViewById(R.id.preset)).setText(to);
		rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void theKnobsAndTheEnvironmentReachTheEffects() {
		EqualizerActivity activity = openScreen();
		turn(R.id.eq_bassboost);
		assertEquals(333, AudioEffectsManager.getBassBoost().getStrength());
		assertTrue(AudioEffectsManager.getBassBoost().isEnabled());
		turn(R.id.eq_virtualizer);
		assertEquals(333, AudioEffectsManager.getVirtualizer().getStrength());

		assertEquals("None", text(R.id.eq_enveffect));
		activity.findViewById(R.id.eq_enveffect).performClick();
		// Row 5 of the reverb chooser is Large hall. The label and the reverb's name change
		// together.
		dialog("ChangeReverbFragment").getListView().performItemClick(null, 5, 5);
		assertEquals("Large hall", text(R.id.eq_enveffect));
		assertEquals("Large hall", AudioEffectsManager.getReverb().getName());
	}

	@Test
	public void theSystemPanelGetsTheSessionWhenTheSettingAsks() throws Exception {
		// commit() writes synchronously, so the restarted service can read the setting while it is
		// being created.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("use_system_sound_effects", true).commit();
		controller.destroy();
		startService();
		// Searches the broadcasts the app has sent for the one that opens the system effects
		// panel. get() fails the test if none was sent.
		Intent open = shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION.equals(i.getAction())).findFirst().get();
		assertEquals(service.getAudioSessionId(), open.getIntExtra(AudioEffect.EXTRA_AUDIO_SESSION, 0));
		// The app builds no effects of its own: its screen has none to show.
		assertNull(AudioEffectsManager.getEqualizer());
		// With no equalizer to edit, the screen finishes at once.
		assertTrue(openScreen().isFinishing());
	}
}
