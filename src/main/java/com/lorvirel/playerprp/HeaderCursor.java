/*
 * Wraps a cursor whose column 1 holds a MIME type and adds a virtual header row before the first
 * artist row, the first album row and the first audio or Ogg row. One pass over the wrapped cursor
 * in the constructor works out these positions. moveToPosition then maps outer positions to
 * wrapped rows, while getString and getLong answer header positions themselves with a label or -1.
 */
package com.lorvirel.playerprp;

import android.database.Cursor;
import android.database.CursorWrapper;

public final class HeaderCursor extends CursorWrapper {
	
	private int albumIndex;
	private int artistIndex;
	private int count;
	private Cursor cursor;
	private int position;
	private int audioIndex;
	
	public HeaderCursor(Cursor cursor) {
		super(cursor);
		this.cursor = cursor;
		computeLayout(cursor);
	}

	private void computeLayout(Cursor cursor) {
		// The pass leaves the wrapped cursor past its last row, so the outer position starts
		// before the first row.
		position = -1;
		artistIndex = -1;
		albumIndex = -1;
		audioIndex = -1;

		int index = 0;
		while (cursor.moveToNext()) {
			String mimeType = cursor.getString(1);
			if (artistIndex == -1 && "artist".equals(mimeType)) {
					// Each header found adds a second step to index, so the stored values are
					// outer positions: rows artist, artist, album, audio/mpeg give artistIndex 0,
					// albumIndex 3, audioIndex 5 and count 4 + 3 = 7.
					artistIndex = index;
					index += 1;
			} else if (albumIndex == -1 && "album".equals(mimeType)) {
				albumIndex = index;
				index += 1;
			} else if (audioIndex == -1 && mimeType != null &&
					(mimeType.startsWith("audio/") ||
							mimeType.equals("application/ogg") ||
							mimeType.equals("application/x-ogg"))) {
				audioIndex = index;
				index += 1;
			}
			index += 1;
		}
		
		count = cursor.getCount() + (artistIndex != -1 ? 1 : 0) + (albumIndex != -1 ? 1 : 0) + (audioIndex != -1 ? 1 : 0);
	}
	
	public int getAudioIndex() {
		return audioIndex;
	}
	
	public boolean isHeaderPosition(int position) {
		return position == albumIndex || position == artistIndex || position == audioIndex;
	}

	public int getCursorCount() {
		return cursor.getCount();
	}
	
	@Override
	public int getCount() {
		return count;
	}
	
	@Override
	public long getLong(int columnIndex) {
		if (position == albumIndex || position == artistIndex || position == audioIndex) {
			return -1;
		} 
		return super.getLong(columnIndex);
	}

	@Override
	public int getPosition() {
		return position;
	}

	@Override
	public String getString(int columnIndex) {
		if (position == albumIndex) {
			return "album";
		} else if (position == artistIndex) {
			return "artist";
		} else if (position == audioIndex) {
			return "audio";
		}
		return super.getString(columnIndex);
	}
	
	@Override
	public boolean move(int offset) {
		return moveToPosition(position + offset);
	}

	@Override
	public boolean moveToFirst() {
		if (count == 0) {
			return false;
		}
		moveToPosition(0);
		return true;
	}

	@Override
	public boolean moveToNext() {
		return moveToPosition(position + 1);
	}

	@Override
	public boolean moveToPosition(int position) {
		if (position >= count) {
			return false;
		} else if (audioIndex != -1 && position > audioIndex) {
			int offset = (albumIndex != -1 ? 1 : 0) + (artistIndex != -1 ? 1 : 0);
			super.moveToPosition(position - 1 - offset);
		} else if ((audioIndex != -1 && position > audioIndex) || albumIndex == -1 || position <= albumIndex) {
				if ((albumIndex != -1 && position > albumIndex) || artistIndex == -1 || position <= artistIndex) {
					if (position < -1) {
						return false;
					}
				} else {
					super.moveToPosition(position - 1);
				}
		} else {
			int offset = artistIndex != -1 ? 1 : 0;
			super.moveToPosition(position - 1 - offset);			
		}
		this.position = position;
		return true;
	}
}
