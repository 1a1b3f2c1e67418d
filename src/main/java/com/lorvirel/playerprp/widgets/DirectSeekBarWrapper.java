/*
 * Adapts a plain SeekBar to ProgressBarWrapper by forwarding each call straight to the view, and
 * always reports itself as not vertical. The target object is kept in the SeekBar's tag, listener
 * callbacks pass through SeekBarListenerAdapter so they name this wrapper as their source, and
 * postProgress defers setProgress through SetProgressTask.
 */
package com.lorvirel.playerprp.widgets;

import android.widget.SeekBar;

/**
 * A simple wrapper around the regular SeekBar to fit the ProgressBarWrapper API.
 */
final class DirectSeekBarWrapper implements ProgressBarWrapper {

    final SeekBar seekBar;

    public DirectSeekBarWrapper(SeekBar seekBar) {
        this.seekBar = seekBar;
    }

    @Override
    public int getProgress() {
        return seekBar.getProgress();
    }

    @Override
    public void setProgress(int progress) {
        seekBar.setProgress(progress);
    }

    @Override
    public void setChangeListener(final ProgressBarListener listener) {
        seekBar.setOnSeekBarChangeListener(new SeekBarListenerAdapter(this, listener));
    }

    @Override
    public void setTarget(Object target) {
        // Storing the target as the tag replaces any other tag set on the SeekBar.
        seekBar.setTag(target);
    }

    @Override
    public Object getTarget() {
        return seekBar.getTag();
    }

    @Override
    public void postProgress(int progress) {
        // Sets the progress later, from the view's message queue.
        seekBar.post(new SetProgressTask(this, progress));
    }

    @Override
    public void setMax(int max) {
        seekBar.setMax(max);
    }

    @Override
    public boolean isVertical() {
        return false;
    }
}
