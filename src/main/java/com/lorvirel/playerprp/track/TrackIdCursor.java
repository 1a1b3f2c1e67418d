package com.lorvirel.playerprp.track;

import android.content.Context;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.os.RemoteException;
import android.provider.MediaStore;

import com.lorvirel.playerprp.IPlaybackService;
import com.lorvirel.playerprp.MusicUtils;

import java.util.Arrays;

/**
 * Cursor over the tracks of the playback queue, in queue order. It wraps a media store cursor
 * sorted by _ID and moves it to the row matching the queue entry at the current position.
 */
final class TrackIdCursor extends AbstractCursor {
	private final Context context;
	private Cursor cursor;
	/**
	 * count, not ids.length, is the row count: removeItem shrinks count without reallocating ids.
	 */
	private long[] ids;
	private int count; // size of ids
	private int currentPosition; // position wrt ids
	private long[] positions; // _IDs for the slice of the library represented by the cursor, sorted by _ID

	TrackIdCursor(Context context) {
		this.context = context;
		reloadTracks();
	}
	
	/**
	 * Rebuilds ids, the wrapped cursor and positions. With no service, a failed call or an empty
	 * queue, count is 0 and the wrapped cursor stays null.
	 */
	private void reloadTracks() {
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
		IPlaybackService service = com.lorvirel.playerprp.MusicUtils.service;
		if (service == null) {
			ids = new long[0];
			count = 0;
			return;
		}
		try {
			ids = service.getQueue();
		} catch (Exception ex) {
			ids = new long[0];
		}
		count = ids.length;
		
		if (count == 0) {
			return;
		}
		StringBuilder builder = new StringBuilder();
		// Queue [42, 7, 42] gives "_id IN (42,7,42)". Duplicates yield one row, so positions can
		// be shorter than ids.
		builder.append("_id IN (");
		for (int index = 0; index < count; ++index) {
			builder.append(ids[index]);
			if (index < count - 1) {
				builder.append(",");
			}
		}
		builder.append(")");

		// the rows come back sorted by _id, not in queue order
		cursor = com.lorvirel.playerprp.MusicUtils.query(context, 
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				TrackListFragment.trackProjection, builder.toString(), null, "_id");
		if (cursor == null) {
			count = 0;
			return;
		}
		
		int position = cursor.getCount();
		positions = new long[position];
		cursor.moveToFirst();
		int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
		
		// positions now has the _IDs for the query, sorted by _ID (db order), and the
		// plan is to search through the actual _IDs to find the right one.
		for (int i=0; i < position; i++) {
			positions[i] = cursor.getLong(idIndex);
			cursor.moveToNext();
		}
		// Rewind to row 0. currentPosition -1 means no queue row is selected yet, so the first
		// onMove always repositions.
		cursor.moveToFirst();
		currentPosition = -1;

		// check queue entries that have no row in the media store and reload the queue
		// if the service reports any
		try {
			int shiftDown = 0;
			for (int i = ids.length-1; i >= 0; i--) {
				long id = ids[i];
				// binarySearch needs positions sorted ascending, which the "_id" sort order
				// provides.
				if (Arrays.binarySearch(positions, id) < 0) {
					shiftDown += service.removeTrack(id);
				}
			}
			// count follows the refetched queue. An empty queue clears positions, so onMove then
			// refuses every move.
			if (shiftDown > 0) {
				ids = service.getQueue();
				count = ids.length;
				if (count == 0) positions = null;
			}
		} catch (Exception ex) {
			ids = new long[0];
			count = 0;
		}
	}

	/**
	 * After the service moves the item, ids is refetched. oldPosition -1 forces onMove to realign
	 * the wrapped cursor to currentPosition.
	 */
	public final void moveItem(int from, int to) {
		IPlaybackService service = com.lorvirel.playerprp.MusicUtils.service;
		if (service == null) {
			return;
		}
		try {
			service.moveQueueItem(from, to);
			ids = service.getQueue();
			onMove(-1, currentPosition);
		} catch (RemoteException ex) { }
	}

	/**
	 * Returns false when removeTracks answers 0. Otherwise it shifts ids left one slot and drops
	 * count, leaving the last slot stale. A RemoteException returns false.
	 */
	public final boolean removeItem(int which) {
		IPlaybackService service = com.lorvirel.playerprp.MusicUtils.service;
		if (service == null) {
			return false;
		}
		try {
			if (service.removeTracks(which, which) == 0) {
				return false;
			}
			count--;
			for (int i = which; i < count; i++) {
				ids[i] = ids[i + 1];
			}
			onMove(-1, currentPosition);
		} catch (RemoteException ex) {
			return false;
		}
		return true;
	}

	// AbstractCursor implementation.
	@Override
	public final void close() {
		super.close();
		if (cursor != null) {
			cursor.close();
		}
	}

	@Override
	public final void deactivate() {
		if (cursor != null) {
			cursor.deactivate();
		}
	}

	@Override
	public final String[] getColumnNames() {
		return TrackListFragment.trackProjection;
	}

	@Override
	public final int getCount() {
		return count;
	}

	@Override
	public final double getDouble(int column) {
		return cursor.getDouble(column);
	}

	@Override
	public final float getFloat(int column) {
		return cursor.getFloat(column);
	}

	/**
	 * A failed read calls onChange(true) and returns 0 instead of throwing. getLong and getString
	 * do the same, with 0 and "".
	 */
	@Override
	public final int getInt(int column) {
		try {
			return cursor.getInt(column);
		} catch (Exception ex) {
			onChange(true);
			return 0;
		}
	}

	@Override
	public final long getLong(int column) {
		try {
			return cursor.getLong(column);
		} catch (Exception ex) {
			onChange(true);
			return 0;
		}
	}

	@Override
	public final short getShort(int column) {
		return cursor.getShort(column);
	}

	@Override
	public final String getString(int column) {
		try {
			return cursor.getString(column);
		} catch (Exception ex) {
			onChange(true);
			return "";
		}
	}

	@Override
	public final boolean isNull(int column) {
		return cursor.isNull(column);
	}

	/**
	 * Maps a queue position to a wrapped row: ids gives the _ID, and binary search over positions
	 * gives its row. With ids [42,7] and positions [7,42], position 0 maps to row 1.
	 */
	@Override
	public final boolean onMove(int oldPosition, int newPosition) {
		if (oldPosition == newPosition) {
			return true;
		}
		// Refuses moves past the end of ids, or before tracks are loaded.
		if (ids == null || positions == null || newPosition >= ids.length) {
			return false;
		}
		long id = ids[newPosition];
		int cursorPosition = Arrays.binarySearch(positions, id);
		cursor.moveToPosition(cursorPosition);
		currentPosition = newPosition;
		return true;
	}

	@Override
	public final boolean requery() {
		reloadTracks();
		return true;
	}
}
