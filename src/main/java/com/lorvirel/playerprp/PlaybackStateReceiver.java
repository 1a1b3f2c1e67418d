package com.lorvirel.playerprp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * Repeats the playback refresh from BrowsingServiceConnection, without the equalizer, shuffle and
 * setup steps.
 */
final class PlaybackStateReceiver extends BroadcastReceiver {
  final BrowsingActivity activity;

  PlaybackStateReceiver(BrowsingActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    // The sticky broadcast delivered at registration is skipped. Later broadcasts, and a null
    // intent, refresh the state.
    if (intent == null || !isInitialStickyBroadcast()) {
      activity.sortOrder = MusicUtils.getQueuePosition();
      activity.currentAlbumId = MusicUtils.getCurrentTrackId();
      activity.currentMediaId = MusicUtils.getCurrentAlbumId();
      activity.currentGenreId = MusicUtils.getCurrentArtistId();
      activity.artistName = MusicUtils.getAlbumName();
      activity.currentFilterText = MusicUtils.getArtistName();
      activity.playbackArtist = MusicUtils.getTrackName();
      activity.playbackTitle = MusicUtils.getCurrentPath();
      activity.currentFragment.playTracks(
          activity.sortOrder,
          activity.currentAlbumId,
          activity.currentMediaId,
          activity.currentGenreId,
          activity.currentFilterText);

      // Once the bar has been shown, nowPlayingHideable stays true. Later changes then animate the
      // bar instead of hiding it at once.
      boolean nowPlayingShown = activity.updateNowPlayingBar();
      activity.nowPlayingHideable =
          activity.nowPlayingHideable || nowPlayingShown;

      if (!activity.nowPlayingHideable) {
        // Nothing has been shown yet, hide the now playing bar
        activity.nowPlayingVisible = false;
        activity.nowPlayingBar.setVisibility(View.GONE);
      } else if (nowPlayingShown != activity.nowPlayingVisible) {
        // While the bar is locked, its visibility is left as it is.
        if (!activity.nowPlayingBarLocked) {
          activity.nowPlayingVisible = nowPlayingShown;
          activity.toggleBottomBar();
        }
      }
      // A currentAlbumId of -1 turns simple mode on.
      activity.isSimpleMode = activity.currentAlbumId == -1;
      // Refresh the options menu
      activity.supportInvalidateOptionsMenu();
    }
  }
}
