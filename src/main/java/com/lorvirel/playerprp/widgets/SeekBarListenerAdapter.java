package com.lorvirel.playerprp.widgets;

import android.widget.SeekBar;

/**
 * Forwards SeekBar change callbacks to a ProgressBarListener, replacing the SeekBar argument with
 * the owning DirectSeekBarWrapper so listeners see the wrapper they registered on.
 */
final class SeekBarListenerAdapter implements SeekBar.OnSeekBarChangeListener {

    final DirectSeekBarWrapper owner;
    final ProgressBarListener listener;

    SeekBarListenerAdapter(DirectSeekBarWrapper owner, ProgressBarListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int newProgress, boolean inverse) {
        this.listener.onProgressChanged(this.owner, newProgress, inverse);
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        this.listener.onStartChange(this.owner);
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        this.listener.onStopChange(this.owner);
    }
}
