/*
 * Keeps the art preloader near the visible part of the artist grid and shows the fast scroll bar
 * only while flinging. onScroll moves the preloader and tracks a pixel scroll estimate, and
 * onScrollStateChanged toggles the fast scroll bar.
 */
package com.lorvirel.playerprp.artist;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.widget.AbsListView;

import com.lorvirel.playerprp.PlaybackCallback;

/**
 * Scroll listener for the artist grid: moves the art preloader along with
 * the visible items and shows the fast scroll bar while flinging.
 */
final class ArtistScrollListener2 implements AbsListView.OnScrollListener {
  final ArtistGridFragment owner;
  /**
   * Evaluated once per listener, so every fast scroll call is skipped below SDK 16.
   */
  final boolean useFastScroll = Build.VERSION.SDK_INT >= 16;
  int lastScrollY = Integer.MAX_VALUE;

  ArtistScrollListener2(ArtistGridFragment artistGridFragment) {
    owner = artistGridFragment;
  }

  @Override
  public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
      int totalItemCount) {
    // owner.scrollState holds the last anchor row. The preloader moves only after a jump of more
    // than two rows, to the middle of the visible range. Example: anchor 7, first visible 10 and
    // 12 visible rows give a difference of 3, so the preloader moves to 10 + 6 = 16.
    if (owner.artPreloader != null && Math.abs(firstVisibleItem - owner.scrollState) > 2) {
      owner.scrollState = firstVisibleItem;
      owner.artPreloader.setPosition(firstVisibleItem + (visibleItemCount / 2));
    }
    if (owner.callbacks != null && owner.cursorLoaded) {
      int top = 0;
      View firstChild = absListView.getChildAt(0);
      if (firstChild != null) {
        // The offset is estimated as the rows above the first visible one times the row height,
        // plus how far that row is scrolled off. Example: position 4, height 100 and top -30 give
        // 430.
        top = -firstChild.getTop() + absListView.getFirstVisiblePosition() * firstChild.getHeight();
      }
      if (Math.abs(top - lastScrollY) >= 5) {
        PlaybackCallback callbacks = owner.callbacks;
      }
      lastScrollY = top;
    }
  }

  @TargetApi(Build.VERSION_CODES.KITKAT)
  @Override
  public void onScrollStateChanged(AbsListView absListView, int scrollState) {
    if (useFastScroll) {
      switch (scrollState) {
        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
          // In the touch scroll state the current visibility is left as it is.
          owner.gridView.setFastScrollAlwaysVisible(false);
          break;
        case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
          owner.gridView.setFastScrollAlwaysVisible(true);
          break;
        default:
          break;
      }
    }
  }
}
