package com.lorvirel.playerprp.artwork;

import android.widget.CompoundButton;
import android.widget.SeekBar;

final class AspectRatioToggleListener implements android.widget.CompoundButton.OnCheckedChangeListener {
    final ArtCropperActivity activity;
    final SeekBar widthSeekBar;
    final SeekBar heightSeekBar;

    AspectRatioToggleListener(ArtCropperActivity activity1, SeekBar seekbar, SeekBar seekbar1) {
        activity = activity1;
        widthSeekBar = seekbar;
        heightSeekBar = seekbar1;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundbutton, boolean flag) {
        activity.cropView.setFixedAspectRatio(flag);
        boolean flag1 = false;
        SeekBar seekbar;
        if (flag)
            seekbar = widthSeekBar;
        else
            seekbar = widthSeekBar;
        // Both seek bars end up enabled exactly when the fixed aspect ratio is on. The next line
        // runs unconditionally despite its indent, and seekbar is widthSeekBar in both branches.
        if (flag)
            flag1 = true;
            seekbar.setEnabled(flag1);
        heightSeekBar.setEnabled(flag1);
    }
}
