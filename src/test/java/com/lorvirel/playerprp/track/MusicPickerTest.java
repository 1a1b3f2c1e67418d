/*
 * Drives the audio picker end to end under Robolectric. It registers a music folder as the media
 * library and checks that a GET_CONTENT intent for openable audio resolves to MusicPicker. It then
 * taps the first row and presses OK. The returned URI is compared with one built from the _ID that
 * a title query on the audio table yields, so the picker must answer with the same row the library
 * holds.
 */
package com.lorvirel.playerprp.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.lorvirel.playerprp.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The picker another app opens for an audio file, over the media stand-in's tracks. */
@RunWith(RobolectricTestRunner.class)
public class MusicPickerTest {

	/** A tapped track is previewed, and OK returns its content URI. */
	@Test
	public void tapPreviewsAndOkReturnsTheTrack() {
		// Registration must come before the activity is built, so the picker's first query already
		// sees the four tracks.
		MediaProvider.register(new File("src/test/resources/music"));
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("audio/*")
				.addCategory(Intent.CATEGORY_OPENABLE);
		// This goes through the package manager, so it fails if the manifest filter for the picker
		// stops matching this action, type and category.
		assertEquals(MusicPicker.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(intent, 0).activityInfo.name);
		MusicPicker picker = Robolectric.buildActivity(MusicPicker.class, intent).setup().get();
		// Idling the main looper lets queued loading work post its result before the list is read.
		ShadowLooper.idleMainLooper();
		ListView list = (ListView) picker.findViewById(android.R.id.list);
		assertEquals(4, list.getAdapter().getCount());
		// Sorted by title: Copper Road comes first.
		shadowOf(list).performItemClick(0);
		assertEquals("Copper Road", ((TextView) list.getChildAt(0).findViewById(R.id.line1)).getText().toString());
		assertTrue(picker.mediaPlayer.isPlaying());

		picker.findViewById(R.id.picker_ok).performClick();
		// The expected id is read back from the content resolver rather than written into the
		// test, since ids follow the order the folder was indexed in.
		Cursor c = picker.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Media._ID }, MediaStore.Audio.Media.TITLE + "=?",
				new String[] { "Copper Road" }, null);
		// The result of moveToFirst is not checked, so if no row matched, getLong throws instead
		// of the assertion failing.
		c.moveToFirst();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, c.getLong(0)),
				shadowOf(picker).getResultIntent().getData());
		assertTrue(picker.isFinishing());
		c.close();
	}
}
