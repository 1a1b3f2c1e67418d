/*
 * Immutable bundle of one decoder, its track and its two effects, plus the seek offset in ms and
 * the track head position where that offset applies; getPosition adds the time elapsed since
 * startHead to seekOffset.
 */
package com.lorvirel.playerprp.soundpack;

import android.media.AudioTrack;

final class PlaybackState {

    public final FFMpeg decoder;
    public final AudioTrack track;
    public final ReflectiveVirtualizer stage;
    public final ReflectiveBassBoost settings;
    public final int seekOffset;
    public final int startHead;

    public PlaybackState(FFMpeg decoder, AudioTrack track, ReflectiveBassBoost settings, ReflectiveVirtualizer stage,
                         int seekOffset, int startHead) {
        this.decoder = decoder;
        this.track = track;
        this.stage = stage;
        this.settings = settings;
        this.seekOffset = seekOffset;
        this.startHead = startHead;
    }
}
