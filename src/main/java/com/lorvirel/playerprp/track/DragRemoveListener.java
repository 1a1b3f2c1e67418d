/*
 * Turns a drag-to-remove on one row into a call to fragment.removeSelectedPositions with that
 * single position.
 */
package com.lorvirel.playerprp.track;

/* package */final class DragRemoveListener implements com.d.a.a.u {
    final TrackListFragment fragment;

    DragRemoveListener(TrackListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void a(int location) {
        fragment.removeSelectedPositions(new int[]{location});
    }
}
