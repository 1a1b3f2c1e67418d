package com.lorvirel.playerprp.skin;

/**
 * View ids of a two-line list row. A 0 id marks a view the row does not have (the default rows
 * have no play indicator).
 */
public final class ListItemIds2 {

    public final int titleId;
    public final int subtitleId;
    public final int iconId;
    public final int secondaryIconId;
    public final int durationId;
    public final int progressId;
    public final int badgeId;
    public final int checkmarkId;

    /**
     * In layout order: line1, line2, play indicator, icon, duration, progress circle, menu button
     * and selector.
     */
    public ListItemIds2(int titleId, int subtitleId, int iconId, int secondaryIconId, int durationId,
            int progressId, int badgeId, int checkmarkId) {
        this.titleId = titleId;
        this.subtitleId = subtitleId;
        this.iconId = iconId;
        this.secondaryIconId = secondaryIconId;
        this.durationId = durationId;
        this.progressId = progressId;
        this.badgeId = badgeId;
        this.checkmarkId = checkmarkId;
    }
}
