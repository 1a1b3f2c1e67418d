/*
 * Parcelable creator that rebuilds SlidingPanelSavedState objects from a parcel and allocates
 * typed arrays of them.
 */
package com.lorvirel.playerprp.widgets;

import android.os.Parcel;
import android.os.Parcelable;

final class SlidingPanelSavedStateCreator implements
        Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel in) {
        return new SlidingPanelSavedState(in, (byte) 0);
    }

    @Override
    public final Object[] newArray(int size) {
        return new SlidingPanelSavedState[size];
    }
}
