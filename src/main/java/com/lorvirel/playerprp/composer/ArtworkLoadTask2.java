/*
 * Loads the placeholder bitmap for unknown composers at grid art size on a background thread. Back
 * on the UI thread it stores the bitmap as the fragment's default art. It then refreshes the
 * adapter if content is already shown, or otherwise signals that content is ready.
 */
package com.lorvirel.playerprp.composer;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

final class ArtworkLoadTask2 extends AsyncTask {
    final ComposerGridFragment fragment;

    ArtworkLoadTask2(ComposerGridFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return fragment.iconProvider.getUnknownGridArt(fragment.gridArtSize);
    }

    @Override
    protected final void onPostExecute(Object param) {
        Bitmap result = (Bitmap) param;
        Resources res = fragment.activity.getResources();
        fragment.defaultArt = new BitmapDrawable(res, result);
        // Cells that are already bound still hold the old default, so a data-set change is needed
        // for them to pick up the new drawable.
        if (fragment.contentReady) {
            fragment.adapter.notifyDataSetChanged();
        } else {
            fragment.notifyContentReady();
        }
        super.onPostExecute(result);
    }
}
