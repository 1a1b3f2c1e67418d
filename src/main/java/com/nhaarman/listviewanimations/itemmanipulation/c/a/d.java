package com.nhaarman.listviewanimations.itemmanipulation.c.a;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Keeps swiped items in a pending state until they are restored or removed.
 */
public final class d extends com.nhaarman.listviewanimations.itemmanipulation.c.c {

    /**
     * b_5 holds the pending positions and c maps each pending position to its view; d and e
     * collect dismissed positions and views until b() processes them.
     */
    private final Collection b_5 = new LinkedList<>();
    private final Map c = new HashMap<>();
    private final List d = new LinkedList<>();
    private final Collection e = new LinkedList<>();
    private final j a;

    /**
     * @param adapter      the adapter that will be wrapped.
     * @param viewProvider the {@link j} that is used to get the views of the pending state.
     */
    public d(com.nhaarman.listviewanimations.a.d adapter, j viewProvider) {
        super(adapter, viewProvider);
        this.a = viewProvider;
    }

    @Override
    protected final void a() {
        b();
    }

    @Override
    protected final void a(final View view) {
        super.a(view);
        final ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Collapses the row to zero height after the superclass call, so the pending row takes no
        // space.
        lp.height = 0;
        view.setLayoutParams(lp);
    }

    @Override
    protected final void a(final View view, final int position) {
        // A swipe on a pending position leaves the pending state and is dismissed at once; a first
        // swipe makes the position pending.
        if (b_5.contains(position)) {
            b_5.remove(position);
            c.remove(position);
            b(view, position);
            a.a(view).setVisibility(View.VISIBLE);
            a.b(view).setVisibility(View.GONE);
        } else { //Not yet pending
            b_5.add(position);
            c.put(position, view);
            a.a(view, position);
            a.a(view).setVisibility(View.GONE);
            View v = a.b(view);
            v.setVisibility(View.VISIBLE);
            // The view from a.b fades in from fully transparent each time an item becomes pending.
            ObjectAnimator fadeIn = ObjectAnimator.ofFloat(v, "alpha", 0f, 1f);
            fadeIn.start();
            a(view);
        }
    }

    @Override
    protected final void b() {
        // Work is done only when c() and f() both return 0; otherwise the dismissed views and
        // positions stay queued for a later call.
        if (c() == 0 && f() == 0) {
            a(e);
            a(d);

            // Shifts the pending positions past the dismissed ones, e.g. pending {2, 5} with
            // dismissed {3} becomes {2, 4}.
            Collection positions = k.a(b_5, d);
            b_5.clear();
            b_5.addAll(positions);

            // Cleared only after k.a has read d, which it also reorders.
            e.clear();
            d.clear();
        }
    }

    /**
     * Restores the item shown by the given pending view.
     *
     * @param pendingView The pending view to restore.
     */
    public final void b(final View pendingView) {
        // The position comes from where pendingView sits in d(), and it leaves the pending set
        // before the animation starts.
        int position = com.nhaarman.listviewanimations.a.b.a(d(), pendingView);
        b_5.remove(position);

        View undoView = a.a(pendingView);
        View pendingContainerView = a.b(pendingView);

        undoView.setVisibility(View.VISIBLE);

        final ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(pendingContainerView, "alpha", 1, 0);
        final ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(undoView, "alpha", 0, 1);
        // Slides undoView in from its own width to 0 while it fades in.
        final ObjectAnimator shrinkAnimator = ObjectAnimator.ofFloat(undoView, "translationX", undoView.getWidth(), 0);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(fadeAnimator, hideAnimator, shrinkAnimator);
        // When the animation ends, e hides the container and calls b() again.
        set.addListener(new e(this, pendingContainerView));
        set.start();

        a.b(pendingView, position);
    }

    @Override
    protected final void b(final View view, final int position) {
        super.b(view, position);
        e.add(view);
        d.add(position);
        // Records the view and position so that b() can handle all dismissals together.
        a.c(view, position);
    }

    @Override
    protected final void c(final int position) {
        // Only a position is recorded here, because no view is given.
        d.add(position);
        b();
    }

    @Override
    protected final boolean d(final int position) {
        return b_5.contains(position);
    }

    /**
     * Returns whether there are still pending items.
     *
     * @return true when there is at least one pending item, false otherwise.
     */
    public final boolean g() {
        return !b_5.isEmpty();
    }

    /**
     * Dismisses every pending item that still has a view.
     */
    public final void h() {
        // Positions without a stored view are skipped.
        for (int position : (Collection<Integer>) b_5) {
            View pendingView = (View) c.get(position);
            if (pendingView != null) {
                b(pendingView, position);
            }
        }
    }
}
