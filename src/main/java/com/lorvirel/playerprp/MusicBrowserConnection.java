/*
 * When the playback service is bound, chooses between the browsing screen and the player screen
 * from the startup-screen setting. The setting string is mapped to a code by its hash and then an
 * equality check. The player-if-playing code opens the player directly. The player-if-queue and
 * last-visited codes open it only when the service reports a positive queue size. Any other
 * setting browses.
 */
package com.lorvirel.playerprp;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

final class MusicBrowserConnection implements ServiceConnection {
	final MusicBrowserActivity activity;

	MusicBrowserConnection(MusicBrowserActivity browserActivity) {
		activity = browserActivity;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		IPlaybackService service = MediaPlaybackServiceStub.asInterface(binder);
		String startupScreen = activity.settings.getStartupScreen();
		boolean browse = false;
		byte screen = -1;
		// The hash only picks a case; equals confirms the match, so a colliding string keeps
		// screen at -1.
		switch(startupScreen.hashCode()) {
		case -1134771893:
			if(startupScreen.equals("startup_player_if_queue")) {
				screen = 1;
			}
			break;
		case -742829592:
			if(startupScreen.equals("startup_player_if_playing")) {
				screen = 0;
			}
			break;
		case 2127974659:
			if(startupScreen.equals("startup_last_visited")) {
				screen = 2;
			}
		default:
			break;
		}

		switch(screen) {
		case 0:
			break;
		case 1:
		case 2:
			int playingState = 0;

			try {
				playingState = service.getQueueSize();
			} catch (RemoteException e) {
				Log.e("MusicBrowserActivity", "Unable to get playing state: ", e);
			}

			// Without a positive state from the service, stay in the browser
			if(playingState <= 0) {
				browse = true;
			}
			break;
		default:
			browse = true;
		}

		if(browse) {
			activity.openBrowsingScreen();
		} else {
			MusicBrowserActivity.openPlayerScreen(activity);
		}

	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
	}
}
