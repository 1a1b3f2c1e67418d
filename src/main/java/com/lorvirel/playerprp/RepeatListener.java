package com.lorvirel.playerprp;

/**
 * Interface for a repeat listener, for use with {@link RepeatButtonListener}.
 */
public interface RepeatListener {

	/**
	 * repeatCount is -1 on the final call made at release.
	 */
	void onRepeat(long duration, int repeatCount);
}
