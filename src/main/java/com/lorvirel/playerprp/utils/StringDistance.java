/*
 * Declares a double-valued distance between two strings; DistanceMeasureAdapter forwards its calls
 * here.
 */
package com.lorvirel.playerprp.utils;

public interface StringDistance
{

    double distance(String first, String second);
}
