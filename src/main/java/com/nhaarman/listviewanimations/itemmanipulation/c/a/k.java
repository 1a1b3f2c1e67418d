/*
 * Rebuilds a list's pending positions after items are removed, so each surviving pending index
 * still points at the same item in the shorter list.
 */
package com.nhaarman.listviewanimations.itemmanipulation.c.a;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

final class k {

    /**
     * Drops the dismissed positions from the pending ones and shifts the pending positions above them down.
     * Sorts {@code dismissedPositions} in reverse order.
     */
    static Collection a(Collection pendingPositions, List dismissedPositions) {
        // Works on a copy, so the passed pending collection is unchanged, but the dismissed list
        // is sorted in place.
        Collection result = new ArrayList<>(pendingPositions);
        // Highest first, so each lower dismissed position still matches its original index, since
        // removals above it do not shift it.
        Collections.sort(dismissedPositions, Collections.reverseOrder());

        Collection newPendingPositions = new ArrayList<>();
        // Example: pending {2, 5, 7}, dismissed [5, 3]; removing 5 keeps 2, drops 5 and shifts 7
        // to 6; removing 3 shifts 6 to 5, giving {2, 5}.
        for (Object dismissedPosition : dismissedPositions) {
            int position = (Integer) dismissedPosition;
            for (Iterator iterator = result.iterator(); iterator.hasNext(); ) {
                int pendingPosition = (Integer) iterator.next();
                if (pendingPosition > position) {
                    iterator.remove();
                    newPendingPositions.add(pendingPosition - 1);
                } else if (pendingPosition == position) {
                    iterator.remove();
                } else { //pendingPosition < position
                    //Kept unchanged.
                    newPendingPositions.add(pendingPosition);
                }
            }
            result.clear();
            result.addAll(newPendingPositions);
            newPendingPositions.clear();
        }
        return result;
    }
}
