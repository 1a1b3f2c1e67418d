/*
 * Sends one repeat notification, then reposts itself every repeatInterval ms for as long as the
 * owner's button stays pressed.
 */
package com.lorvirel.playerprp;

final class RepeatRunnable implements Runnable {

    final RepeatButtonListener owner;

    RepeatRunnable(RepeatButtonListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.notifyListener(false);
        if (this.owner.button.isPressed()) {
            this.owner.button.postDelayed(this, this.owner.repeatInterval);
        }
    }
}
