package com.nhaarman.listviewanimations.itemmanipulation.c.a;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Delays the dismissal of a pending item.
 * <p>
 * The default time-out is 3000 milliseconds.
 */
public class g extends a_2 {

    /**
     * c maps a position to its scheduled runnable; b posts to the looper of the thread that built
     * this instance.
     */
    private final Map c;
    private final Handler b;

    /**
     * The time after which a pending dismissal will continue, in milliseconds.
     */
    private long a = 3000;

    /**
     * Creates a new instance.
     *
     * @param adapter  the {@link BaseAdapter} to wrap.
     * @param context  the context.
     * @param callback the callback that notifies when the view at a position will be dismissed.
     */
    public g(BaseAdapter adapter, Context context, com.nhaarman.listviewanimations.itemmanipulation.c.b callback) {
        super(adapter, context, callback);
        b = new Handler();
        c = new HashMap<>();
    }

    /**
     * Aborts a pending dismissal at {@code position}.
     * Does nothing if no dismissal is pending.
     *
     * @param position The position of the pending item.
     */
    private void c(int position) {
        // Positions with no stored runnable are a no-op; otherwise the callback and the map entry
        // are removed together.
        Runnable pendingRunnable = (Runnable) c.get(position);
        if (pendingRunnable != null) {
            b.removeCallbacks(pendingRunnable);
            c.remove(position);
        }
    }

    /**
     * Calls for the item at {@code position} to be dismissed after the delay.
     *
     * @param view     The {@link View} of the item.
     * @param position The position of the item.
     */
    @Override
    public final void a(View view, int position) {
        super.a(view, position);
        h pendingRunnable = new h(this, position);
        // Stored by position so that later calls can cancel it or shift its key.
        c.put(position, pendingRunnable);
        // Fires after a milliseconds, 3000 by default.
        b.postDelayed(pendingRunnable, a);
    }

    @Override
    public final void b(int position) {
        super.b(position);
        // Each restore or dismiss path cancels the timer for that position.
        c(position);
    }

    @Override
    public final void b(View view, int position) {
        super.b(view, position);
        // Same cancellation as in b(int).
        c(position);
    }

    /**
     * Shifts the pending dismissals above each removed position down by one and drops the removed ones.
     */
    @Override
    public final void a(ViewGroup listView, int[] positions) {
        super.a(listView, positions);
        Map newPendingRunnables = new HashMap<>();
        // Each removed position is applied to the map rebuilt by the previous one, e.g. removing
        // {2} turns pending {1, 2, 5} into {1, 4}.
        for (int position : positions) {
            for (Object o : c.keySet()) {
                int mapPosition = (Integer) o;
                h pendingRunnable = (h) c.get(mapPosition);
                if (mapPosition > position) {
                    newPendingRunnables.put(mapPosition - 1, pendingRunnable);
                    // The runnable also gets its shifted position, keeping it in step with its map
                    // key.
                    pendingRunnable.a(mapPosition - 1);
                } else if (mapPosition < position) {
                    newPendingRunnables.put(mapPosition, pendingRunnable);
                } else {
                    //Do not add the position to the new Map
                }
            }
            // Rebuilt through a second map instead of being edited while its key set is iterated.
            c.clear();
            c.putAll(newPendingRunnables);
            newPendingRunnables.clear();
        }
    }

    @Override
    public final void c(View view, int position) {
        super.c(view, position);
        // Cancels the timer for a position handled through this path too.
        c(position);
    }
}
