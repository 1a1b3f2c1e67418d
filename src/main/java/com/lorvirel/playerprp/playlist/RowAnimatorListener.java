/*
 * Listens to the progress bar's fade-out started in SongListAdapter.bindView and sets the bar GONE
 * when it ends, so it drops out of the row's layout; the start, repeat and cancel callbacks do
 * nothing.
 */
package com.lorvirel.playerprp.playlist;

import android.animation.Animator;
import android.view.View;

final class RowAnimatorListener
    implements Animator.AnimatorListener
{

    final RowHolder holder;
    final SongListAdapter owner;

    RowAnimatorListener(SongListAdapter songlistadapter, RowHolder rowholder)
    {
        owner = songlistadapter;
        holder = rowholder;
    }

    @Override
    public final void onAnimationCancel(Animator animator)
    {
    }

    @Override
    public final void onAnimationEnd(Animator animator)
    {
        holder.progress.setVisibility(View.GONE);
    }

    @Override
    public final void onAnimationRepeat(Animator animator)
    {
    }

    @Override
    public final void onAnimationStart(Animator animator)
    {
    }
}
