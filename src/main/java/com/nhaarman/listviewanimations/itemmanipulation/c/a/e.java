/*
 * Listener for d's restore animation: when the animation ends it hides the stored view with GONE,
 * then calls the owner's b(), which applies collected dismissals once c() and f() return zero.
 */
package com.nhaarman.listviewanimations.itemmanipulation.c.a;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class e extends AnimatorListenerAdapter {

    final d a;
    private final View b;

    e(d owner, View view) {
        super();
        this.a = owner;
        this.b = view;
    }
    @Override
    public final void onAnimationEnd(final Animator animator) {
        b.setVisibility(View.GONE);
        this.a.b();
    }
}
