package com.lorvirel.playerprp.music;

/**
 * What the video details dialog shows of one video, each as display text
 * (MusicStatsHelper.getVideoDetails fills it).
 */
public final class TrackInfo {
    public String path;
    public String title;
    public String artist;
    public String album;
    public String dateAdded;
    public String size;
    public String resolution;
    public String language;
    public String duration;
}
