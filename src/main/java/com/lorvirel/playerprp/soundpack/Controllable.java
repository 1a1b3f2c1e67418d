/*
 * Marker type with no methods, implemented by wrappers around playback controllers.
 */
package com.lorvirel.playerprp.soundpack;

interface Controllable {
}
