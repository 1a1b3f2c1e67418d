/*
 * Wraps a PlayerThread so it can be passed as a Controllable.
 */
package com.lorvirel.playerprp.soundpack;

final class SoundPackRef implements Controllable {

    final PlayerThread playerThread;

    SoundPackRef(PlayerThread playerThread) {
        this.playerThread = playerThread;
    }
}
