/*
 * Holds one immutable rating change for RatingsManager.setRating. The "<unknown>" placeholder in
 * title, artist or album becomes "unknown", as in TrackInfo2, while data and rating are kept as
 * given.
 */
package com.lorvirel.playerprp.music;

public final class RatingUpdate {
    public final String title;
    public final String artist;
    public final String album;
    public final String data;
    public final int rating;

    public RatingUpdate(String title, String artist, String album, String data, int rating) {
        if ("<unknown>".equals(title)) {
            this.title = "unknown";
        } else {
            this.title = title;
        }

        if ("<unknown>".equals(artist)) {
            this.artist = "unknown";
        } else {
            this.artist = artist;
        }

        if ("<unknown>".equals(album)) {
            this.album = "unknown";
        } else{
            this.album = album;
        }

        this.data = data;
        this.rating = rating;
    }
}
