package com.lorvirel.playerprp.track;

import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.BaseColumns;
import android.provider.MediaStore.Audio.Media;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.settings.PlayerProSettings;
import com.lorvirel.playerprp.skin.SkinHelper;

import java.util.ArrayList;

/**
 * The music picker other apps open (GET_CONTENT for audio/*, PICK for the audio media type) to
 * pick a track. A tapped track is selected and previewed on the ring stream; OK returns the
 * selected track's content URI, Cancel returns nothing.
 */
public class MusicPicker
		extends AppCompatActivity
		implements View.OnClickListener, MediaPlayer.OnCompletionListener
{
	private static final int TRACK_QUERY_TOKEN = 42;
	private static final String[] TRACK_COLUMNS = { BaseColumns._ID, Media.TITLE, Media.ARTIST,
			Media.ALBUM, Media.DURATION };
	
	SkinHelper skin;
	TrackListAdapter3 adapter;
	private TrackQueryHandler queryHandler;
	Cursor cursor;
	ListView listView;
	View emptyView;
	View progressContainer;
	View listContainer;
	/**
	 * The list state saved before a restart, applied once by TrackQueryHandler.
	 */
	Parcelable listState;
	boolean listHasFocus;
	/**
	 * Whether the first cursor has arrived and the list replaced the progress view.
	 */
	boolean listShown;
	/**
	 * 1 sorts by title, 2 by album, 3 by artist.
	 */
	int sortMode = 1;
	Uri selectedUri;
	long selectedId = -1;
	long playingId = -1;
	MediaPlayer mediaPlayer;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		skin = new SkinHelper(this, PlayerProSettings.forContext(this, false));
		skin.applyActivityTheme(this, R.layout.music_picker);
		if (savedInstanceState != null)
		{
			listState = savedInstanceState.getParcelable("liststate");
			listHasFocus = savedInstanceState.getBoolean("focused");
			selectedUri = savedInstanceState.getParcelable("selecteduri");
			selectedId = savedInstanceState.getLong("selectedid", -1);
			sortMode = savedInstanceState.getInt("sortmode", 1);
		}
		progressContainer = findViewById(R.id.progress_container);
		listContainer = findViewById(R.id.list_container);
		emptyView = findViewById(android.R.id.empty);
		((TextView)emptyView.findViewById(R.id.empty_text)).setText(R.string.empty_tracks);
		listView = (ListView)findViewById(android.R.id.list);
		listView.setEmptyView(emptyView);
		listView.setItemsCanFocus(false);
		listView.setTextFilterEnabled(true);
		listView.setOnItemClickListener(new TrackClickListener(this));
		adapter = new TrackListAdapter3(this, this, new String[0], new int[0]);
		listView.setAdapter(adapter);
		findViewById(R.id.picker_ok).setOnClickListener(this);
		findViewById(R.id.picker_cancel).setOnClickListener(this);
		queryHandler = new TrackQueryHandler(this, this);
		queryTracks(false, null);
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putParcelable("liststate", listView.onSaveInstanceState());
		outState.putBoolean("focused", listView.hasFocus());
		outState.putParcelable("selecteduri", selectedUri);
		outState.putLong("selectedid", selectedId);
		outState.putInt("sortmode", sortMode);
	}
	
	
	/**
	 * The preview stops when the picker leaves the screen.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		stopMediaPlayer();
	}
	
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Closes the cursor the adapter holds.
		adapter.changeCursor(null);
	}
	
	
	/**
	 * Queries the music tracks, in the order of the sort mode, whose title, artist or album hold
	 * every word of the filter.
	 * 
	 * @param sync true to query on this thread and return the cursor, false to query through
	 *            TrackQueryHandler, which hands the cursor to the adapter
	 * @param filter the words to match, or null for all tracks
	 * @return the cursor of a synchronous query, else null
	 */
	Cursor queryTracks(boolean sync, String filter)
	{
		StringBuilder where = new StringBuilder(Media.IS_MUSIC + "=1 AND " + Media.TITLE + " != ''");
		ArrayList<String> args = new ArrayList<String>();
		if (filter != null)
		{
			for (String word : filter.trim().split("\\s+"))
			{
				if (word.length() == 0) continue;
				where.append(" AND (" + Media.TITLE + " LIKE ? OR " + Media.ARTIST + " LIKE ? OR "
						+ Media.ALBUM + " LIKE ?)");
				for (int i = 0; i < 3; i++)
				{
					args.add("%" + word + "%");
				}
			}
		}
		String order;
		switch (sortMode)
		{
		case 2:
			order = Media.ALBUM + ", " + Media.TRACK;
			break;
			
		case 3:
			order = Media.ARTIST + ", " + Media.ALBUM + ", " + Media.TRACK;
			break;
			
		default:
			order = Media.TITLE;
		}
		String[] selectionArgs = args.toArray(new String[args.size()]);
		if (sync)
		{
			return getContentResolver().query(Media.EXTERNAL_CONTENT_URI, TRACK_COLUMNS,
					where.toString(), selectionArgs, order);
		}
		// Keeps the empty view hidden until the result is in.
		adapter.setSuppressEmpty(true);
		queryHandler.cancelOperation(TRACK_QUERY_TOKEN);
		queryHandler.startQuery(TRACK_QUERY_TOKEN, null, Media.EXTERNAL_CONTENT_URI, TRACK_COLUMNS,
				where.toString(), selectionArgs, order);
		return null;
	}
	
	
	/**
	 * OK returns the selected track's content URI; Cancel, or OK with no track selected, returns
	 * RESULT_CANCELED.
	 */
	@Override
	public void onClick(View view)
	{
		if (view.getId() == R.id.picker_ok && selectedUri != null)
		{
			setResult(RESULT_OK, new Intent().setData(selectedUri));
		}
		finish();
	}
	
	
	/**
	 * A preview that plays to its end releases its player.
	 */
	@Override
	public void onCompletion(MediaPlayer mp)
	{
		if (mediaPlayer == mp)
		{
			stopMediaPlayer();
			listView.invalidateViews();
		}
	}
	
	
	/**
	 * Stops and releases the preview player, if any, and clears the playing track.
	 */
	void stopMediaPlayer()
	{
		if (mediaPlayer != null)
		{
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
			playingId = -1;
		}
	}
}
