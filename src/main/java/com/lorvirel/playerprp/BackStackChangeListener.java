/*
 * Reacts to fragment back-stack changes by making the fragment now in the browsing content area
 * the activity's current one and passing it the playback state the activity holds. Nothing happens
 * unless the activity's backStacked flag is set, and a fragment that is not a BrowseFragment is
 * ignored.
 */
package com.lorvirel.playerprp;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

final class BackStackChangeListener implements FragmentManager.OnBackStackChangedListener {
  final BrowsingActivity browsingActivity;

  BackStackChangeListener(BrowsingActivity browsingActivity) {
    this.browsingActivity = browsingActivity;
  }

  @Override
  public final void onBackStackChanged() {
    if (browsingActivity.backStacked) {
      final Fragment fragment = browsingActivity.fragmentManager.findFragmentById(
          R.id.browsing_content);
      if (fragment instanceof BrowseFragment) {
        browsingActivity.currentFragment = (BrowseFragment)fragment;
        // The values come from the activity's fields as last set by the service connection or
        // playback receiver, not fresh from the service.
        browsingActivity.currentFragment.playTracks(
            browsingActivity.queuePosition,
            browsingActivity.audioId,
            browsingActivity.albumId,
            browsingActivity.artistId,
            browsingActivity.artistName);
        // Only at the root of the back stack is the title refreshed and the drawer indicator faded back.
        if (browsingActivity.fragmentManager.getBackStackEntryCount() == 0) {
          browsingActivity.updateTitle();
          browsingActivity.fadeDrawerIndicator(
              36215, 10);
        }
      }
    }
  }
}
