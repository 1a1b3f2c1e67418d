/*
 * Callbacks a ProgressBarWrapper receives when a change starts, as its progress changes (noting
 * whether the user moved it), and when the change stops.
 */
package com.lorvirel.playerprp.widgets;

public interface ProgressBarListener {
    public void onStartChange(ProgressBarWrapper wrapper);

    public void onProgressChanged(ProgressBarWrapper wrapper, int progress, boolean fromUser);

    public void onStopChange(ProgressBarWrapper wrapper);
}
