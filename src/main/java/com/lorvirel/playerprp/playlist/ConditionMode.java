package com.lorvirel.playerprp.playlist;

/**
 * The kind of value a smart playlist's rule compares: text, a number or a date.
 */
final class ConditionMode {
	static final int TEXT = 1;
	static final int NUMBER = 2;
	static final int DATE = 3;

	private ConditionMode() {
	}
}
