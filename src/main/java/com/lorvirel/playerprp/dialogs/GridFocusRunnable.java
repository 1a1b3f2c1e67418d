/*
 * Posted by ProgressGridFragment after its views are bound; it reports the grid to itself as a
 * focusable view.
 */
package com.lorvirel.playerprp.dialogs;

final class GridFocusRunnable implements Runnable {
    final ProgressGridFragment fragment;

    GridFocusRunnable(ProgressGridFragment frag) {
        this.fragment = frag;
    }

    @Override
    public final void run() {
        this.fragment.grid.focusableViewAvailable(this.fragment.grid);
    }
}
