/*
 * Switches the crop view between free and fixed aspect ratio when the checkbox changes, enabling
 * the two ratio seek bars only while the ratio is fixed.
 */
package com.lorvirel.playerprp.artwork;

import android.widget.CompoundButton;
import android.widget.SeekBar;

final class AspectRatioToggleListener implements android.widget.CompoundButton.OnCheckedChangeListener {
    final ArtCropperActivity activity;
    final SeekBar widthSeekBar;
    final SeekBar heightSeekBar;

    AspectRatioToggleListener(ArtCropperActivity activity, SeekBar widthSeekBar, SeekBar heightSeekBar) {
        this.activity = activity;
        this.widthSeekBar = widthSeekBar;
        this.heightSeekBar = heightSeekBar;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundbutton, boolean flag) {
        activity.cropView.setFixedAspectRatio(flag);
        // enabled ends up equal to flag, so unchecking disables both bars.
        boolean enabled = false;
        SeekBar seekbar;
        if (flag)
            seekbar = widthSeekBar;
        else
            seekbar = widthSeekBar;
        if (flag)
            enabled = true;
            seekbar.setEnabled(enabled);
        heightSeekBar.setEnabled(enabled);
    }
}
