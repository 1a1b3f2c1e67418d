/*
 * When the playback service is bound, performs one shortcut action chosen by the activity's flags,
 * checked in order: resume playback, play all tracks from the first, or shuffle all. The track ids
 * come from the configured music folder when folder activation is on. The activity finishes after
 * any of these actions and stays open when no flag is set.
 */
package com.lorvirel.playerprp;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

final class MusicShortcutsConnection implements ServiceConnection {
	final MusicShortcutsActivity activity;

	MusicShortcutsConnection(MusicShortcutsActivity shortcutsActivity) {
		activity = shortcutsActivity;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		IPlaybackService service = MediaPlaybackServiceStub.asInterface(binder);
		// Stays null, so with folder activation off the ids are gathered with a null folder.
		String folder = null;
		if(activity.playExtra) {
			try {
				service.play();
			} catch(Exception e) {
				Log.e("MusicShortcutsActivity", "Unable to play: ", e);
			}
		} else {
			long[] trackIds;
			if(activity.playAllExtra) {
				trackIds = MusicUtils.getTrackIdsForFolder(activity, activity.settings
						.isMusicFolderActivation() ? activity.settings.getMusicFolder() : folder);
				MusicUtils.playAll(activity, trackIds, 0);
			} else if(activity.shuffleAllExtra) {
				trackIds = MusicUtils.getTrackIdsForFolder(activity, activity.settings
						.isMusicFolderActivation() ? activity.settings.getMusicFolder() : folder);
				MusicUtils.shuffleAll(activity, trackIds);
				activity.finish();
				return;
			} else {
				return;
			}
		}

		activity.finish();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
	}
}
