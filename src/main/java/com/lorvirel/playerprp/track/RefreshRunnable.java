/*
 * Re-sets the fragment's adapter, restores its scroll position, updates the empty view and then
 * saves the scroll position. This runs only while the fragment is attached, so a run after
 * detaching does nothing.
 */
package com.lorvirel.playerprp.track;

final class RefreshRunnable implements Runnable {
    final QueryListFragment fragment;

    RefreshRunnable(final QueryListFragment fragment) {
        this.fragment = fragment;
    }

    public final void run() {
        if (fragment.isAdded()) {
            this.fragment.setAdapter(fragment.adapter);
            fragment.restoreScrollPosition();
            fragment.updateEmptyView();
            fragment.saveScrollPosition(true);
        }
    }
}
