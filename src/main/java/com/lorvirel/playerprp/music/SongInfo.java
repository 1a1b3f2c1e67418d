package com.lorvirel.playerprp.music;

/**
 * What the song details dialog shows of one track: its file and stream details, its tags, and its
 * play statistics, each as display text (MusicStatsHelper.getTrackDetails fills it).
 */
public final class SongInfo {
    public String path;
    public String details;
    public String title;
    public String album;
    public String artist;
    public String albumArtist;
    public String composer;
    public String genre;
    public String track;
    public String disc;
    public String year;
    public String artwork;
    public String dateAdded;
    public String lastPlayed;
    public String playCount;
    public String rating;
    public String skipCount;
}
