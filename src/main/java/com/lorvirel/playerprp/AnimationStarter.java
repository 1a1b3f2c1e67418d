/*
 * Runnable that starts the activity's seek animation; ButtonTouchListener posts it onto the
 * overlay view it created on press.
 */
package com.lorvirel.playerprp;

final class AnimationStarter implements Runnable {
    final ButtonTouchListener touchListener;

    AnimationStarter(ButtonTouchListener listener) {
        touchListener = listener;
    }

    @Override
    public final void run() {
        touchListener.activity.seekAnimation.start();
    }
}
