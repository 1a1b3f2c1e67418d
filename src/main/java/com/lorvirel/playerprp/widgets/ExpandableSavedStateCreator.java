/*
 * Parcelable creator that rebuilds ExpandableSavedState objects from a parcel and allocates typed
 * arrays of them for the framework.
 */
package com.lorvirel.playerprp.widgets;

import android.os.Parcel;
import android.os.Parcelable;

final class ExpandableSavedStateCreator implements
        Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel in) {
        return new ExpandableSavedState(in, (byte) 0);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ExpandableSavedState[size];
    }
}
