/*
 * Orders rows stored as Object arrays. Only when the sort column is 2 are its values compared
 * directly. Ties, and every other column, fall back to the media key of the string in slot 1. The
 * descending flag negates the final result.
 */
package com.lorvirel.playerprp;

import android.provider.MediaStore;

import java.util.Comparator;

final class SecondarySortComparator implements Comparator {
	private final int sortColumn;
	private final boolean descending;

	public SecondarySortComparator(int sortColumn, boolean descending) {
		this.sortColumn = sortColumn;
		this.descending = descending;
	}

	@Override
	public final int compare(Object first, Object second) {
		Object[] left = (Object[]) first;
		Object[] right = (Object[]) second;
		int result = 0;
		if(this.sortColumn == 2) {
			result = ((Comparable) left[this.sortColumn]).compareTo(right[this.sortColumn]);
		}

		// Fall back to the name column
		if(result == 0) {
			result = MediaStore.Audio.keyFor((String) left[1]).compareTo(
					MediaStore.Audio.keyFor((String) right[1]));
		}

		return this.descending ? -result : result;
	}
}
