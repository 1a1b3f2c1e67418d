/*
 * Forwards a Bundle result to the owning activity's restoreFields; setActivity rebinds it to a new
 * activity, and a null activity drops the result.
 */
package com.lorvirel.playerprp.tageditor;

import android.os.Bundle;

import com.lorvirel.playerprp.ResultCallback;

final class BundleCallback implements ResultCallback {
    private EditActivity activity;

    public BundleCallback(EditActivity owner) {
        activity = owner;
    }

    public final void setActivity(EditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(Object result) {
        Bundle bundle = (Bundle) result;
        if (activity != null) {
            activity.restoreFields(bundle);
        }
    }
}
