/*
 * Click listener holding an adapter, an item and a position; each click calls the adapter's c with
 * the stored item.
 */
package com.nhaarman.listviewanimations.itemmanipulation.c.a;

import android.view.View;

final class b implements View.OnClickListener {

    final a_2 a;
    private final f b;
    private final int c;

    b(a_2 adapter, f item, int position) {
        this.a = adapter;
        this.b = item;
        this.c = position;
    }

    @Override
    public final void onClick(View v) {
        a.c(b);
    }
}
