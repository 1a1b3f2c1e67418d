/*
 * Posted by ProgressListFragment after its views are bound; it reports the list to itself as a
 * focusable view.
 */
package com.lorvirel.playerprp.dialogs;

final class ListFocusRunnable implements Runnable {
    final ProgressListFragment fragment;

    ListFocusRunnable(ProgressListFragment frag) {
        this.fragment = frag;
    }

    @Override
    public final void run() {
        this.fragment.listView.focusableViewAvailable(this.fragment.listView);
    }
}
