package com.lorvirel.playerprp.music;

/**
 * Simple string pair class
 */
final class StringPair {
    /**
     * Both fields are public and mutable, start as null, and have no equals or hashCode override.
     */
    public String first;
    public String second;
}
