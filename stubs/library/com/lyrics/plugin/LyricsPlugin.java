package com.lyrics.plugin;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for the lyrics plugin client library, which the registry does not serve. It tells
 * which lyrics plugin app the device has: the Musixmatch app is the one the settings ask about.
 */
public class LyricsPlugin {
	private static final String MUSIXMATCH_PACKAGE = "com.musixmatch.android.lyrify";

	private Context context;

	public LyricsPlugin(Context context) {
		this.context = context;
	}

	/**
	 * "musixmatch" when the Musixmatch app is installed, null when no plugin is.
	 */
	public String getDefaultPlugin() {
		try {
			context.getPackageManager().getPackageInfo(MUSIXMATCH_PACKAGE, 0);
			return "musixmatch";
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * Drops the context; the plugin is not used after this.
	 */
	public void release() {
		context = null;
	}
}
