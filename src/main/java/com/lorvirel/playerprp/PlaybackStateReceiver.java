/*
 * Keeps the browsing activity in step with playback broadcasts: it re-reads the playback state
 * from MusicUtils, passes it to the current fragment, shows or hides the now playing bar and
 * rebuilds the options menu. The steps match those BrowsingServiceConnection takes on binding,
 * without the equalizer and setup work.
 */
package com.lorvirel.playerprp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

final class PlaybackStateReceiver extends BroadcastReceiver {
  final BrowsingActivity activity;

  PlaybackStateReceiver(BrowsingActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    // A sticky broadcast replayed on registration is skipped, so only changes after registering
    // cause an update; a null intent still updates.
    if (intent == null || !isInitialStickyBroadcast()) {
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
      activity.nowPlayingHideable =
          activity.nowPlayingHideable || nowPlayingShown;

      if (!activity.nowPlayingHideable) {
        // Nothing has been shown yet, hide the now playing bar
        activity.nowPlayingVisible = false;
        activity.nowPlayingBar.setVisibility(View.GONE);
      } else if (nowPlayingShown != activity.nowPlayingVisible) {
        // While locked, the bar stays as it is until a later broadcast finds it unlocked.
        if (!activity.nowPlayingBarLocked) {
          activity.nowPlayingVisible = nowPlayingShown;
          activity.toggleBottomBar();
        }
      }
      // An audioId of -1 turns simple mode on.
      activity.noCurrentTrack = activity.audioId == -1;
      // Refresh the options menu
      activity.supportInvalidateOptionsMenu();
    }
  }
}
