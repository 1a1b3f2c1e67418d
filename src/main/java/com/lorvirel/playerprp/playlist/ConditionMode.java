package com.lorvirel.playerprp.playlist;

/**
 * The kind of value a smart playlist field holds, which decides the operators a rule on it offers.
 */
final class ConditionMode {
    static final int TEXT = 1;
    static final int NUMBER = 2;
    static final int DATE = 3;
}
