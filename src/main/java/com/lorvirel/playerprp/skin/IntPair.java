/*
 * Immutable pair of ints, fixed once in the constructor and read directly through public fields.
 */
package com.lorvirel.playerprp.skin;

public final class IntPair {
    public final int first;
    public final int second;

    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }
}
