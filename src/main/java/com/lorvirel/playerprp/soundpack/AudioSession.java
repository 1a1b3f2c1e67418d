/*
 * The two session slots for which AudioEffects keeps placeholder tracks and effects.
 */
package com.lorvirel.playerprp.soundpack;

public enum  AudioSession {
             session1, session2
}
