/*
 * Table sized to the number of display modes, indexed by each mode's DisplayMode value minus one,
 * giving case numbers 1 to 4; a mode missing at runtime keeps entry 0.
 */
package com.lorvirel.playerprp;

import com.lorvirel.playerprp.dialogs.DisplayMode;

final class DisplayModeSwitchMap {
	static final int[] switchMap = 
		new int[DisplayMode.values().length];

	static {
		try {
			switchMap[DisplayMode.ALBUM_ART - 1] = 1;
		} catch (NoSuchFieldError e) {
		}

		try {
			switchMap[DisplayMode.LYRICS - 1] = 2;
		} catch (NoSuchFieldError e) {
		}

		try {
			switchMap[DisplayMode.QUEUE - 1] = 3;
		} catch (NoSuchFieldError e) {
		}

		try {
			switchMap[DisplayMode.VISUALIZER - 1] = 4;
		} catch (NoSuchFieldError e) {
		}

	}
}
