/*
 * Immutable pair of an AudioTrack and a timestamp value recorded along with it.
 */
package com.lorvirel.playerprp.soundpack;

import android.media.AudioTrack;

final class TrackSnapshot {

    public final AudioTrack track;
    public final long timestamp;

    public TrackSnapshot(AudioTrack track, long timestamp) {
        this.track = track;
        this.timestamp = timestamp;
    }
}
