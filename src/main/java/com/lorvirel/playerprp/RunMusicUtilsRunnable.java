/*
 * Stops playback through the static MusicUtils helper each time it is run.
 */
package com.lorvirel.playerprp;

final class RunMusicUtilsRunnable implements Runnable {
  final BrowsingActivity browsingActivity;

  RunMusicUtilsRunnable(BrowsingActivity browsingActivity) {
    this.browsingActivity = browsingActivity;
  }

  @Override
  public final void run() {
    MusicUtils.stopPlayback();
  }
}
