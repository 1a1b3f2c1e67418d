/*
 * Reattaches the adapter, resets the scroll position, updates the empty view and shows the list,
 * but only while the fragment is still added.
 */
package com.lorvirel.playerprp.video;

final class RefreshRunnable implements Runnable {

  final VideoListFragment fragment;

  RefreshRunnable(VideoListFragment fragment) {
    super();
    this.fragment = fragment;
  }

  @Override
  public final void run() {
    if (fragment.isAdded()) {
      fragment.setAdapter(fragment.adapter);
      VideoListFragment.resetScrollPosition(fragment);

      fragment.updateEmptyView();
      fragment.setListShown(true);
    }
  }
}
