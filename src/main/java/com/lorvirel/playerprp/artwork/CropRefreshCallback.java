package com.lorvirel.playerprp.artwork;

import android.widget.TextView;

import com.edmodo.cropper.CropChangeImageView;

/**
 * Hands the activity's crop view and this label to updateCropDimensions. It holds no state of its
 * own.
 */
final class CropRefreshCallback implements CropChangeImageView.OnCropChangeListener {
    final ArtCropperActivity activity;
    final TextView view;

    CropRefreshCallback(ArtCropperActivity activity, TextView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void onCropChange() {
        ArtCropperActivity.updateCropDimensions(activity.cropView, view);
    }
}
