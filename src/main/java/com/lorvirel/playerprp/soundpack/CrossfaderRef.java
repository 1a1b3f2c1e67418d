/*
 * Wraps a Crossfader so it can be passed as a Controllable.
 */
package com.lorvirel.playerprp.soundpack;

final class CrossfaderRef implements Controllable {

    final Crossfader crossfader;

    CrossfaderRef(Crossfader crossfader) {
        this.crossfader = crossfader;
    }
}
