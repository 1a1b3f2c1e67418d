package com.lorvirel.playerprp;

import android.database.Cursor;
import android.widget.AlphabetIndexer;

/**
 * The browsers' fast-scroll index: sections are the letters of alphabet, found by a binary search
 * over the sorted column of the cursor. setCursor follows the adapter's cursor swaps.
 */
public final class CursorSectionIndexer extends AlphabetIndexer {

	public CursorSectionIndexer(Cursor cursor, int sortedColumnIndex, CharSequence alphabet) {
		super(cursor, sortedColumnIndex, alphabet);
	}
}
