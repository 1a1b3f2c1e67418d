/*
 * Common surface for horizontal or vertical progress controls: it covers progress and max, a
 * posted progress update, a change listener and an attached target object.
 */
package com.lorvirel.playerprp.widgets;

public interface ProgressBarWrapper {
    public void setTarget(Object target);

    public Object getTarget();

    public void setProgress(int progress);

    public int getProgress();

    public void postProgress(int progress);

    public void setMax(int max);

    public void setChangeListener(ProgressBarListener listener);

    boolean isVertical();
}
