package com.lorvirel.playerprp.artwork;

import android.widget.TextView;

/**
 * Hands the activity's crop view and this label to updateCropSizeText. It holds no state of its
 * own.
 */
final class CropRefreshCallback implements com.edmodo.cropper.a_2 {
    final ArtCropperActivity activity;
    final TextView view;

    CropRefreshCallback(ArtCropperActivity activity1, TextView view1) {
        activity = activity1;
        view = view1;
    }

    @Override
    public final void a() {
        ArtCropperActivity.updateCropSizeText(activity.cropView, view);
    }
}
