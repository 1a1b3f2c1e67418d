/*
 * Identifies a track by title, artist, album and file path, using the same "<unknown>" to
 * "unknown" mapping as RatingUpdate. RatingsManager compares instances to decide whether its
 * cached rating answers a request.
 */
package com.lorvirel.playerprp.music;

public final class TrackInfo2 {
    public final String title;
    public final String artist;
    public final String album;
    public final String data;

    public TrackInfo2(String title, String artist, String album, String data) {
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
        } else {
            this.album = album;
        }
        this.data = data;
    }

    @Override
    public final boolean equals(Object accum) {
        if (!(accum instanceof TrackInfo2)) {
            return false;
        } else {
            TrackInfo2 ad = (TrackInfo2)accum;
            return (this.title == null && ad.title == null || this.title != null && this.title.equals(ad.title)) &&
                    (this.artist == null && ad.artist == null || this.artist != null && this.artist.equals(ad.artist)) &&
                    (this.album == null && ad.album == null || this.album != null && this.album.equals(ad.album)) &&
                    (this.data == null && ad.data == null || this.data != null && this.data.equals(ad.data));
        }
    }

    @Override
    public final int hashCode() {
        // Sums the field hashes, using 0 for a null field, so equal tracks hash alike; overflow
        // just wraps, and because addition ignores order, swapping values between fields keeps the
        // hash.
        int accum = 0;
        if(this.title != null) {
            accum += this.title.hashCode();
        }

        if(this.artist != null) {
            accum += this.artist.hashCode();
        }

        if(this.album != null) {
            accum += this.album.hashCode();
        }

        if(this.data != null) {
            accum += this.data.hashCode();
        }

        return accum;
    }
}
