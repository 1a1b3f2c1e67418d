/*
 * Runs once the music service is bound: it copies the playback state from MusicUtils into the
 * activity, passes it to the current fragment, decides whether the now playing bar shows, then
 * finishes the activity's setup and rebuilds the options menu. Losing the service finishes the
 * activity.
 */
package com.lorvirel.playerprp;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.View;

final class BrowsingServiceConnection implements ServiceConnection {
  final BrowsingActivity activity;

  BrowsingServiceConnection(BrowsingActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onServiceConnected(ComponentName classname, IBinder obj) {
    activity.queuePosition = MusicUtils.getQueuePosition();
    activity.audioId = MusicUtils.getCurrentTrackId();
    activity.albumId = MusicUtils.getCurrentAlbumId();
    activity.artistId = MusicUtils.getCurrentArtistId();
    activity.albumName = MusicUtils.getAlbumName();
    activity.artistName = MusicUtils.getArtistName();
    activity.trackName = MusicUtils.getTrackName();
    activity.trackPath = MusicUtils.getCurrentPath();
    activity.currentFragment.playTracks(
        activity.queuePosition,
        activity.audioId,
        activity.albumId,
        activity.artistId,
        activity.artistName);

    boolean nowPlayingShown = activity.updateNowPlayingBar();
    // Hideable latches true: once the bar has been shown it stays eligible for animated toggling,
    // even if nothing is playing now.
    activity.nowPlayingHideable =
        activity.nowPlayingHideable || nowPlayingShown;

    if (!activity.nowPlayingHideable) {
      // Nothing has been shown yet, hide the now playing bar
      activity.nowPlayingVisible = false;
      activity.nowPlayingBar.setVisibility(View.GONE);
    } else if (nowPlayingShown != activity.nowPlayingVisible) {
      // A locked bar keeps its visibility; the flag is set before toggling because
      // BottomBarAnimationListener reads nowPlayingVisible at the end to decide on GONE.
      if (!activity.nowPlayingBarLocked) {
        activity.nowPlayingVisible = nowPlayingShown;
        activity.toggleBottomBar();
      }
    }
    // An audioId of -1 turns simple mode on.
    activity.noCurrentTrack = activity.audioId == -1;
    activity.hasSystemEqualizer = MusicUtils.hasSystemEqualizer(activity);
    activity.skipEqualizerPanel = MusicUtils.isDspPackReady(activity);
    activity.audioSessionId = MusicUtils.getAudioSessionId();
    activity.updateUI();
    // A missing extra gives null, and "true".equalsIgnoreCase(null) is false, so shuffle changes
    // only when the extra reads true in any letter case.
    if ("true".equalsIgnoreCase(
        activity.getIntent().getStringExtra("autoshuffle"))) {
      MusicUtils.setShuffleMode(2);
    }
    activity.completeServiceSetup();
    // Refresh the options menu
    activity.supportInvalidateOptionsMenu();
  }

  @Override
  public final void onServiceDisconnected(ComponentName classname) {
    activity.finish();
  }
}
