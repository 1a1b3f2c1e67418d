package com.lorvirel.playerprp;

import java.util.Comparator;

/**
 * Orders strings but treats a non-empty prefix as equal, so "ab" and "abc" compare as 0, while ""
 * and "abc" fall through to compareTo.
 */
final class PrefixComparator implements Comparator {
	final CursorSectionIndexer owner;

	PrefixComparator(CursorSectionIndexer indexer) {
		owner = indexer;
	}

	// Two strings compare as equal when one is a non-empty prefix of the other
	@Override
	public final int compare(Object first, Object second) {
		String left = (String)first;
		String right = (String)second;
		return left.length() > 0 && right.startsWith(left) || right.length() > 0 && left.startsWith(right) ? 0 : left.compareTo(right);
	}
}
