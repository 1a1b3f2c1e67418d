package com.lorvirel.playerprp.widgets;

/**
 * Start and stop bracket a change, and progressChanged reports whether the user caused it.
 */
public interface ProgressChangeListener {
    public void onStartChange(SeekBarWrapper wrapper);

    public void onProgressChanged(SeekBarWrapper wrapper, int progress, boolean fromUser);

    public void onStopChange(SeekBarWrapper wrapper);
}
