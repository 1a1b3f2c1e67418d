package com.lorvirel.playerprp.track;

import android.content.ContentUris;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.provider.BaseColumns;
import android.provider.MediaStore.Audio.Media;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import java.io.IOException;

/**
 * Plays the clicked track in the picker, or stops it if it is already playing.
 */
final class TrackClickListener
		implements AdapterView.OnItemClickListener
{
	final MusicPicker picker;
	
	
	/**
	 * The constructor for TrackClickListener.
	 * 
	 * @param picker the picker object
	 */
	TrackClickListener(MusicPicker picker)
	{
		this.picker = picker;
	}
	
	
	/**
	 * Called when a row of the list view is clicked. Selects the track of that
	 * row and starts playing it.
	 */
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The selection changes on every click, including one that only stops playback.
		picker.cursor.moveToPosition(position);
		long trackId = picker.cursor.getLong(picker.cursor.getColumnIndex(BaseColumns._ID));
		picker.selectedUri = ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, trackId);
		picker.selectedId = trackId;
		
		// Clicking the track that is already playing stops it instead of restarting it.
		if (trackId == picker.playingId && picker.mediaPlayer != null)
		{
			picker.stopMediaPlayer();
			picker.listView.invalidateViews();
			return;
		}
		
		// The previous player is stopped first, so only one plays at a time.
		picker.stopMediaPlayer();
		picker.mediaPlayer = new MediaPlayer();
		try
		{
			picker.mediaPlayer.setDataSource(picker, picker.selectedUri);
			picker.mediaPlayer.setOnCompletionListener(picker);
			// The stream type must be set before prepare().
			picker.mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
			picker.mediaPlayer.prepare();
			picker.mediaPlayer.start();
			// Set only after start() returns, so a track whose prepare fails is never marked as
			// playing. Only IOException is caught here.
			picker.playingId = trackId;
			// Redraws the rows so bindView moves the playing indicator.
			picker.listView.invalidateViews();
		}
		catch (IOException e)
		{
			Log.w("MusicPicker", "Unable to play track: ", e);
		}
	}
}
