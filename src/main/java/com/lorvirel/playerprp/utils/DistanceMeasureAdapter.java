/*
 * Implements DistanceMeasure by passing both strings unchanged to a wrapped StringDistance and
 * returning its result as is.
 */
package com.lorvirel.playerprp.utils;

public final class DistanceMeasureAdapter implements DistanceMeasure {

    public DistanceMeasureAdapter(StringDistance stringdistance) {
        delegate = stringdistance;
    }

    @Override
    public final double distance(String a, String b) {
        return delegate.distance(a, b);
    }

    private StringDistance delegate;
}
