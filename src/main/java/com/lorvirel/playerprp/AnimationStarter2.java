package com.lorvirel.playerprp;

/**
 * Starts the animation of the owning listener.
 */
final class AnimationStarter2 implements Runnable {
    final RepeatButtonListener owner;

	AnimationStarter2(RepeatButtonListener owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
        this.owner.animation.start();
	}
}
