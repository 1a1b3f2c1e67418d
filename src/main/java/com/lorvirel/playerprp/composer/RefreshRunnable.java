/*
 * Shows the list once data is ready: reattaches the adapter, restores scroll, updates the empty
 * view, then reveals the list, only while the fragment is attached.
 */
package com.lorvirel.playerprp.composer;

final class RefreshRunnable implements Runnable {
    final ComposerFragment owner;
    RefreshRunnable(ComposerFragment composerFragment) {
        owner = composerFragment;
    }

    @Override
    public final void run() {
        if (owner.isAdded()) {
            owner.setAdapter(owner.listAdapter);
            owner.restoreScrollPosition();
            owner.updateEmptyView();
            owner.setListShown(true);
        }
    }
}
