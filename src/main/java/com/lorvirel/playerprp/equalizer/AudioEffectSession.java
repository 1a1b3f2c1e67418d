/*
 * Contract for an audio effect that attaches to and detaches from a MediaPlayer, reports a key, a
 * display name and option labels, and is released when done.
 */
package com.lorvirel.playerprp.equalizer;

import android.media.MediaPlayer;

public interface AudioEffectSession {
    public boolean supportsStrength(short strength);

    public void attachWithStrength(MediaPlayer mediaPlayer, short strength);

    public void attach(MediaPlayer mediaPlayer);

    public void detach(MediaPlayer mediaPlayer);

    public void release();

    public String getKey();

    public String getName();

    public String[] getOptions();
}
