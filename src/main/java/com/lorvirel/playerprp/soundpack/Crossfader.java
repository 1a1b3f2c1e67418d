/*
 * Runs a background thread that decodes audio from an FFMpeg decoder into a reusable buffer and
 * writes it to an AudioTrack, while other threads control it. Control calls such as start,
 * switchTrack, resumePlayback, release and shutdown take the shared fair lock, change the playback
 * state and signal the condition. The run loop holds the same lock for each pass and waits on the
 * condition when paused, or when idle with nothing buffered. The current PlaybackState is replaced
 * as a whole, so the unlocked effect setters can read it once and use a consistent set of objects.
 * start must come before switchTrack, which dereferences the current playback.
 */
package com.lorvirel.playerprp.soundpack;

import android.annotation.TargetApi;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Build;
import android.util.Log;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

final class Crossfader extends Thread {
    private final int fadeDuration = 200;
    private final float minVolume = AudioTrack.getMinVolume();
    private final Controllable controllable = new CrossfaderRef(this);
    /**
     * Fair, so a control call blocked on the lock is favoured over the run loop taking it again
     * right after it releases it at the end of a pass.
     */
    private final ReentrantLock lock;
    /**
     * Signalled whenever new data or a state change may let the run loop proceed; the loop waits
     * here when paused, or when idle with an empty buffer.
     */
    private final Condition available;
    /**
     * Whether play() has been called on the track for the current data; run calls play after the
     * first successful write while this is false.
     */
    private boolean started;
    /**
     * Bytes decoded into the active buffer but not yet written to the track; -1 after release or
     * detach, 0 right after a switch.
     */
    private int pendingBytes;
    private int bytesPerFrame;
    private int bufferLength;
    private int sampleFormat;
    private int sampleRate;
    private int channels;
    private short[] shortBuffer;
    private float[] floatBuffer;
    private volatile float startVolume;
    private volatile float endVolume;
    private volatile float volume;
    private volatile boolean paused;
    private volatile PlaybackState playback;
    private volatile boolean seeking;
    private volatile int seekTarget;
    private volatile boolean idle;
    private volatile boolean stopped;
    /**
     * Position in ms at which the current decoder was started; switchTrack measures its byte count
     * from here.
     */
    private long startPosition;
    /**
     * Running count of decoded bytes; decoding stops once it passes totalBytes.
     */
    private long bytesPlayed;
    private long totalBytes;

    public Crossfader() {
        lock = new ReentrantLock(true);
        available = lock.newCondition();
        stopped = false;
        idle = true;
        paused = true;
        // -1 together with idle means the run loop has nothing to write or decode, so it waits.
        pendingBytes = -1;
        volume = AudioTrack.getMaxVolume();
        startVolume = 1;
        endVolume = 1;
    }

    /**
     * Seeks the decoder to seekPosition and continues on next, or on the current track if next is
     * null; returns the replaced track for the caller to release, or null when the track was kept.
     */
    public final AudioTrack switchTrack(AudioTrack next, int seekPosition) {
        lock.lock();
        final AudioTrack previous;
        try {
            // Prepare the fader for switching tracks
            pendingBytes = 0;
            // Clearing started makes run call play() again after the first write of the new data;
            // when paused, resumePlayback plays the track instead.
            if (!paused)
                started = false;
            seekTarget = seekPosition;
            // While seeking is set, getPosition reports seekTarget instead of reading the track
            // head.
            seeking = true;
            playback.track.pause();
            playback.decoder.seek(seekPosition);

            if (next == null) {
                // No new track: keep the current one after a short pause
                previous = null;
                next = playback.track;
                try {
                    // The lock is held during this sleep, so the run loop cannot write for
                    // fadeDuration (200 ms).
                    Thread.sleep(fadeDuration);
                } catch (Exception ignore) {
                }
            } else
                previous = playback.track;

            // Drops anything still queued in the track so output resumes from the seek position.
            next.flush();
            // Example: 44100 Hz, seek to 2000 ms from startPosition 0, 2 channels, bytesPerFrame 2
            // gives 44.1 * 2000 * 2 * 2 = 352800 bytes counted as played, so the totalBytes limit
            // still holds after the seek.
            bytesPlayed = (long) ((sampleRate / 1000.0) * (seekPosition - startPosition) * channels * bytesPerFrame);

            // Storing the track's current head as startHead makes getPosition count elapsed time
            // from seekPosition.
            playback = new PlaybackState(playback.decoder, next, playback.settings, playback.stage, seekPosition,
                    next.getPlaybackHeadPosition());
            seeking = false;
            // Wakes the run loop, which would otherwise stay waiting now that pendingBytes was
            // cleared.
            available.signal();
        } finally {
            lock.unlock();
        }

        return previous;
    }

    /**
     * Releases the resources used by the current playback.
     */
    public final void release() {
        lock.lock();
        try {
            final PlaybackState playback = this.playback;
            // Clearing the field before closing means effect setters that read it afterwards see
            // null rather than a closed decoder.
            this.playback = null;
            if (playback != null) {
                playback.track.pause();
                playback.decoder.close();
                playback.settings.release();
                playback.stage.release();
                AudioEffects.releaseTrack(playback.track);
            }
            // Leaves the fader so that the run loop waits until the next start.
            this.idle = true;
            this.paused = true;
            this.pendingBytes = -1;
        } finally {
            lock.unlock();
        }
    }

    public final void setVolume(float left) {
        volume = left;
    }

    public final void setVolumes(float left, float right) {
        startVolume = left;
        endVolume = right;
    }

    public final void setBandGain(int band, int val) {
        // Reads playback once because another thread may set it to null between a check and a use;
        // each effect setter below follows the same pattern.
        final PlaybackState c = playback;
        if (c != null)
            c.decoder.setAmpFactor((short) band, val);
    }

    /**
     * Starts playback of the given decoder and track.
     */
    public final void start(FFMpeg decoder, AudioTrack track, short[] _shortBuffer, float[] _floatBuffer,
                            int pendingBytes, ReflectiveBassBoost settings, ReflectiveVirtualizer stage,
                            int bufferLength, int sampleRate, int channels, int sampleFormat, int bytesPerFrame,
                            int startPosition, boolean paused, boolean started, int duration) {
        // Checked before taking the lock, so a bad call neither blocks nor changes any state.
        if (track == null || decoder == null)
            throw new IllegalArgumentException("Track or Decoder cannot be null");
        lock.lock();
        try {
            this.startPosition = startPosition;
            this.bufferLength = bufferLength;
            this.channels = channels;
            this.sampleFormat = sampleFormat;
            this.sampleRate = sampleRate;
            this.bytesPerFrame = bytesPerFrame;
            // The budget is duration plus one second; e.g. 44100 Hz, 3000 ms, 2 channels,
            // bytesPerFrame 2 gives 44.1 * 4000 * 2 * 2 = 705600 bytes, after which run marks the
            // stream idle.
            totalBytes = (long) ((sampleRate / 1000.0) * (duration + 1000) * channels * bytesPerFrame);
            bytesPlayed = 0;
            this.pendingBytes = pendingBytes;
            idle = false;
            if (sampleFormat == AudioFormat.ENCODING_PCM_16BIT) {
                // Reused when large enough, otherwise sized to (bufferLength + 200000) /
                // bytesPerFrame elements, e.g. 16384 and 2 give 108192, leaving headroom beyond
                // bufferLength for the decode loop.
                if (shortBuffer == null || shortBuffer.length < (this.bufferLength + 200000) / this.bytesPerFrame)
                    shortBuffer = new short[(this.bufferLength + 200000) / this.bytesPerFrame];
                // Only the buffer matching sampleFormat is kept; run picks the same one by
                // checking sampleFormat.
                floatBuffer = null;
                // Carries over data the caller already decoded; the element count copied is
                // pendingBytes / bytesPerFrame.
                if (pendingBytes > 0)
                    System.arraycopy(_shortBuffer, 0, shortBuffer, 0, pendingBytes / bytesPerFrame);
            } else {
                if (floatBuffer == null || floatBuffer.length < (this.bufferLength + 200000) / this.bytesPerFrame)
                    floatBuffer = new float[(this.bufferLength + 200000) / this.bytesPerFrame];
                shortBuffer = null;
                if (pendingBytes > 0)
                    System.arraycopy(_floatBuffer, 0, floatBuffer, 0, pendingBytes / bytesPerFrame);
            }

            this.paused = paused;
            this.started = started;
            this.playback = new PlaybackState(decoder, track, settings, stage, startPosition, track.getPlaybackHeadPosition());
            playback.decoder.setFadeOut(-1, duration);
            // Wakes the run loop so it starts writing or decoding the new data.
            available.signal();
        } finally {
            lock.unlock();
        }
    }

    public final void applyReplayGain(ReplayGainSettings settings) {
        final PlaybackState c = playback;
        if (c != null) {
            try {
                settings.apply(c.decoder);
            } catch (Exception e) {
                Log.e("SoundPackService", "Failed to setReplayGain in crossfader: ", e);
            }
        }
    }

    public final void setDitheringMethod(String ditheringMethod) {
        final PlaybackState c = playback;
        if (c != null) {
            try {
                c.decoder.setDitherMethod(ditheringMethod);
            } catch (Exception e) {
                Log.e("SoundPackService", "Failed to setDitheringMethod in crossfader: ", e);
            }
        }
    }

    public final void setStrength(String ditherMethod, short strength) {
        final PlaybackState c = playback;
        if (c != null) {
            // The decoder strength is always updated; the settings effect is updated only when the
            // method is "native".
            c.decoder.setBassBoostStrength(strength);
            if ("native".equals(ditherMethod))
                c.settings.setStrength(strength);
        }
    }

    public final void setStageEnabled(String ditherMethod, boolean enabled) {
        final PlaybackState c = playback;
        if (c != null) {
            // One path is active at a time: "ppo" turns the settings effect off and uses the
            // decoder's bass boost, "native" does the reverse, and any other value changes
            // nothing.
            if ("ppo".equals(ditherMethod)) {
                c.settings.setEnabled(false);
                c.decoder.setBassBoost(enabled);
            } else if ("native".equals(ditherMethod)) {
                c.decoder.setBassBoost(false);
                c.settings.setEnabled(enabled);
            }
        }
    }

    public final void setPreamp(short preamp) {
        final PlaybackState c = playback;
        if (c != null)
            c.decoder.setPreamp(preamp);
    }

    public final void setNoiseShaping(boolean noiseshaping) {
        final PlaybackState c = playback;
        if (c != null)
            c.decoder.setEqualizer(noiseshaping);
    }

    public final void setEqualizer(int[] bands) {
        final PlaybackState c = playback;
        if (c != null)
            c.decoder.setAmpFactors(bands);
    }

    /**
     * Hands the current playback to the caller without releasing it, so the caller then owns its
     * track, decoder and effects; the fader is left idle and empty as after release.
     */
    public final PlaybackState detach() {
        lock.lock();
        try {
            final PlaybackState playback = this.playback;
            this.playback = null;
            this.idle = true;
            this.paused = true;
            this.pendingBytes = -1;
            if (playback != null)
                playback.decoder.setFadeOut(0, 0);
            return playback;
        } finally {
            lock.unlock();
        }
    }

    public final void setResampler(String resampler) {
        final PlaybackState c = playback;
        if (c != null) {
            try {
                c.decoder.setResampler(resampler);
            } catch (Exception e) {
                Log.e("SoundPackService", "Failed to setResampler in crossfader: ", e);
            }
        }
    }

    public final void setResamplerStrength(String resampler, short strength) {
        final PlaybackState c = playback;
        if (c != null) {
            c.decoder.setVirtualizerStrength(strength);
            if ("native".equals(resampler))
                c.stage.setStrength(strength);
        }
    }

    public final void setResamplerEnabled(String resampler, boolean enabled) {
        final PlaybackState c = playback;
        if (c != null) {
            // Same split as setStageEnabled, but between the decoder's virtualizer and the stage
            // effect.
            if ("ppo".equals(resampler)) {
                c.stage.setEnabled(false);
                c.decoder.setVirtualizer(enabled);
            } else if ("native".equals(resampler)) {
                c.decoder.setVirtualizer(false);
                c.stage.setEnabled(enabled);
            }
        }
    }

    public final void setSmoothing(boolean smoothing) {
        final PlaybackState c = playback;
        if (c != null)
            c.decoder.setLowEndEqualizer(smoothing);
    }

    public final void pause() {
        // Set before pausing the track so that run, which checks paused before calling play, does
        // not restart it; the loop waits from its next pass.
        paused = true;
        final PlaybackState c = playback;
        if (c != null) {
            try {
                c.track.pause();
            } catch (Exception e) {
                Log.e("SoundPackService", "Failed to pause in crossfader: ", e);
            }
        }
    }

    public final void setLimiter(boolean limiter) {
        final PlaybackState c = playback;
        if (c != null)
            c.decoder.setLimiter(limiter);
    }

    public final void resumePlayback() {
        // Checked outside the lock, so a call while already playing takes no lock.
        if (paused) {
            lock.lock();
            try {
                paused = false;
                if (playback != null)
                    playback.track.play();
                // Wakes run, which waits on the condition while paused.
                available.signal();
            } finally {
                lock.unlock();
            }
        }
    }

    public final boolean isActive() {
        return !idle;
    }

    /**
     * Stops the crossfader thread and releases resources. Once stopped, it cannot be reused.
     */
    public final void shutdown() {
        lock.lock();
        try {
            stopped = true;
            // release takes the same lock again, which a ReentrantLock allows.
            release();
            // Wakes run so it sees stopped and leaves its loop.
            available.signal();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Gets the current playback position.
     *
     * @return The current offset from the start of the file in milliseconds.
     */
    public final int getPosition() {
        if (seeking)
            return seekTarget;
        final PlaybackState c = playback;
        if (c != null) {
            try {
                // Example: a head 44100 frames past startHead at 44100 Hz adds 1000 ms to
                // seekOffset; the long cast keeps the multiply by 1000 from overflowing int.
                return c.seekOffset + (int) ((((long) (c.track.getPlaybackHeadPosition() - c.startHead)) * 1000) /
                        c.track.getSampleRate());
            } catch (Exception e) {
                Log.e("SoundPackService", "Failed to get position: ", e);
            }
        }
        // Also returned when no playback is loaded or the track query throws.
        return 0;
    }

    /**
     * The main method for the crossfader thread.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void run() {
        // Each pass takes the lock once, so control calls get in between passes.
        while (!stopped) {
            lock.lock();
            try {
                if (!paused) {
                    if (pendingBytes > 0) {
                        int written;
                        // write takes an element count, pendingBytes / bytesPerFrame; the float
                        // path uses blocking mode.
                        if (sampleFormat == AudioFormat.ENCODING_PCM_16BIT)
                            written = playback.track.write(shortBuffer, 0, pendingBytes / bytesPerFrame);
                        else
                            written = playback.track.write(floatBuffer, 0, pendingBytes / bytesPerFrame, AudioTrack.WRITE_BLOCKING);
                        // A zero or negative result leaves the buffer as it is, so the same data
                        // is tried again on the next pass.
                        if (written > 0) {
                            // Example: 4096 pending bytes, bytesPerFrame 2 and 1500 written leave
                            // 548 elements, which are moved to the front, and pendingBytes becomes
                            // 1096.
                            int remaining = pendingBytes / bytesPerFrame - written;
                            if (remaining > 0) {
                                if (sampleFormat == AudioFormat.ENCODING_PCM_16BIT)
                                    System.arraycopy(shortBuffer, written, shortBuffer, 0, remaining);
                                else
                                    System.arraycopy(floatBuffer, written, floatBuffer, 0, remaining);
                            }
                            pendingBytes = bytesPerFrame * remaining;
                        }

                        if (!started && written > 0) {
                            started = true;
                            // paused is checked again because pause sets it without taking the
                            // lock.
                            if (!paused)
                                playback.track.play();
                        }
                    } else if (!idle) {
                        // Decodes until at least bufferLength bytes are buffered, appending each
                        // read at element offset pendingBytes / bytesPerFrame.
                        while (pendingBytes < bufferLength) {
                            int read;
                            if (sampleFormat == AudioFormat.ENCODING_PCM_16BIT)
                                read = playback.decoder.readShort(shortBuffer, pendingBytes / bytesPerFrame, bufferLength);
                            else
                                read = playback.decoder.readFloat(floatBuffer, pendingBytes / bytesPerFrame, bufferLength);

                            // A negative read marks the end of the stream; bytes already buffered
                            // are still written by later passes.
                            if (read < 0) {
                                idle = true;
                                break;
                            }
                            pendingBytes += read;
                        }

                        bytesPlayed += pendingBytes;
                        // Once the count passes totalBytes, decoding stops even if the decoder
                        // could return more.
                        if (bytesPlayed > totalBytes)
                            idle = true;
                    }
                }

                // Waits for a signal when paused, or when the stream is done and the buffer is
                // empty; otherwise the next pass starts at once.
                if ((idle && pendingBytes <= 0) || paused) {
                    try {
                        available.await();
                    } catch (InterruptedException e) {
                        // An interrupt is only logged; the loop keeps running until stopped is
                        // set.
                        Log.e("SoundPackService", "Crossfader thread got interrupted: ", e);
                    }
                }
            } finally {
                lock.unlock();
            }
        }
    }
}
