/*
 * Puts the adapter back on the list, restores the scroll position and then shows the list. It does
 * all of this only while the fragment is attached.
 */
package com.lorvirel.playerprp.folderbrowser;

final class RefreshTask implements Runnable {

    final FolderListFragment browser;

    RefreshTask(FolderListFragment browser) {
        this.browser = browser;
    }

    @Override
    public final void run() {
        // When the fragment is detached, nothing is done, so the task is harmless if it runs late.
        if (browser.isAdded()) {
            browser.setAdapter(browser.adapter);

            FolderListFragment.applyScrollPosition(browser);

            browser.showEmptyState();

            browser.setListShown(true);
        }
    }
}
