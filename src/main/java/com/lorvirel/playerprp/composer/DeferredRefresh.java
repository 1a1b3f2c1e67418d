/*
 * Finishes showing the composer grid, but only if the fragment is still attached. In that order,
 * it sets the adapter, restores the scroll position, updates the empty view and shows the grid.
 * After detachment it does nothing.
 */
package com.lorvirel.playerprp.composer;

final class DeferredRefresh implements Runnable {
    final ComposerGridFragment fragment;

    DeferredRefresh(ComposerGridFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        if (fragment.isAdded()) {
            fragment.setAdapter(fragment.adapter);
            ComposerGridFragment.restoreScrollPosition(fragment);
            fragment.showEmptyView();
            fragment.setGridShown(true);
        }
    }
}
