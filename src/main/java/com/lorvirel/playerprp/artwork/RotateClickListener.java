/*
 * Rotates the image in the activity's crop view by 90 degrees each time the button is tapped.
 */
package com.lorvirel.playerprp.artwork;

import android.view.View;

final class RotateClickListener implements android.view.View.OnClickListener {
    final ArtCropperActivity activity;

    RotateClickListener(ArtCropperActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.cropView.rotateImage(90);
    }
}
