package com.lorvirel.playerprp.widgets;

/**
 * Runnable that applies a pending progress update to a {@link VerticalProgressBar}.
 */
final class ProgressUpdate implements Runnable {
    private boolean animate;
    private int progress;
    private int secondaryProgress;
    final VerticalProgressBar bar;

    /**
     * Create a progress update.
     *
     * @param bar The progress bar to update.
     * @param pr Progress.
     * @param spr Secondary progress.
     * @param anim Animate flag.
     */
    ProgressUpdate(VerticalProgressBar bar, int pr, int spr, boolean anim) {
        this.bar = bar;
        progress = pr;
        secondaryProgress = spr;
        animate = anim;
    }

    /**
     * Update the progress.
     *
     * @param pr Progress.
     * @param spr Secondary progress.
     * @param anim Animate flag.
     */
    public final void update(int pr, int spr, boolean anim) {
        // Overwrites the pending values, so only the most recent call is applied when run()
        // executes.
        progress = pr;
        secondaryProgress = spr;
        animate = anim;
    }

    @Override
    public final void run() {
        bar.refreshProgress(progress,
                secondaryProgress, animate);
        // Hands this instance back to the bar so a later update can reuse it through update().
        bar.progressUpdate = this;
    }
}
