package com.lorvirel.playerprp.artwork;

import android.widget.SeekBar;
import android.widget.TextView;

final class CropSizeSeekListener implements android.widget.SeekBar.OnSeekBarChangeListener {
    final ArtCropperActivity activity;
    final TextView valueView;

    CropSizeSeekListener(ArtCropperActivity activity, TextView valueView) {
        this.activity = activity;
        this.valueView = valueView;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int progress, boolean flag) {
        try {
            // Stored before the call, so aspectRatioX keeps the new value even if setAspectRatio
            // throws IllegalArgumentException. In that case the label keeps its old text.
            activity.aspectRatioX = progress;
            activity.cropView.setAspectRatio(progress, activity.aspectRatioY);
            // The label has a leading space, e.g. progress 300 shows " 300".
            StringBuilder stringbuilder = new StringBuilder(" ");
            stringbuilder.append(progress);
            valueView.setText(stringbuilder.toString());
        } catch (IllegalArgumentException illegalargumentexception)
        {
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {
    }
}
