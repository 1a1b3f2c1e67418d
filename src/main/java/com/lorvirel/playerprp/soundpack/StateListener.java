/*
 * Callback that receives a single boolean state, and AudioEngine passes it on to its player
 * object.
 */
package com.lorvirel.playerprp.soundpack;

public interface StateListener {
    void onStateChanged(boolean state);
}
