/*
 * Contract for computing a double-valued distance between two strings.
 */
package com.lorvirel.playerprp.utils;

public interface DistanceMeasure {

    double distance(String first, String second);
}
