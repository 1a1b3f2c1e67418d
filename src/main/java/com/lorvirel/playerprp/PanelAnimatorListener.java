package com.lorvirel.playerprp;

import android.animation.Animator;
import android.view.View;

final class PanelAnimatorListener implements android.animation.Animator.AnimatorListener {
    final PanelToggleListener outer;

    final View view;

    PanelAnimatorListener(PanelToggleListener toggleListener, View targetView) {
        outer = toggleListener;
        view = targetView;
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        // Android also calls onAnimationEnd after a cancel, so a cancelled fade still hides the
        // view and clears the flag.
        view.setVisibility(View.GONE);
        outer.activity.nowPlayingHidden = false;
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
    }

    @Override
    public final void onAnimationStart(Animator animator) {
    }
}
