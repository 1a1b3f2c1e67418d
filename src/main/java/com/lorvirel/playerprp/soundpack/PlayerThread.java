/*
 * Plays one audio file at a time through an AudioTrack, driven by a single loop in run() that
 * needs a thread of its own. Calls from other threads do one of two things. Some set volatile
 * fields and push effect settings straight to the current track and the Crossfader. Others queue
 * an Event that the loop handles in order and then signals, so open and shutdown can wait until
 * the loop has acted. Between events the loop decodes into two equal buffers and writes them to
 * the track; near the end of a track with fade-out set, it hands decoder and track to the
 * Crossfader and tells the listener. The buffer fields are read and written only by run() and the
 * private methods it calls.
 */
package com.lorvirel.playerprp.soundpack;

import android.annotation.TargetApi;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicMarkableReference;

/**
 * Events are told apart by their code, as run() handles them: 1 seek, 2 stop, 3 resume, 4
 * shutdown, 5 open a file, 6 volume, 7 thread priority.
 */
final class PlayerThread implements Runnable {
   private volatile boolean limiterEnabled;
   /**
    * Fade length in milliseconds given to the Crossfader on a hand-over; while the Crossfader is
    * active, the next opened decoder fades in over this same length.
    */
   private int fadeDuration;
   private volatile String resampler;
   private volatile String ditherMethod;
   /**
    * Output rate asked for through setOutputSampleRate; zero means the native output rate is used
    * at open when a resampler is set.
    */
   private volatile int requestedSampleRate;
   private volatile boolean float32Output;
   /**
    * Set by a stop request that keeps the current track; the next open reuses that track if the
    * new format and buffer sizes match, and otherwise stops it.
    */
   private boolean stopRequested;
   /**
    * True from a successful open until the first buffer half is full, so that half is written at
    * once instead of waiting for the second half to fill as well.
    */
   private boolean preparing;
   /**
    * Makes the next drainBuffers call write the first half and then the second in one call; set
    * only by checkFinish.
    */
   private boolean pendingDrain;
   /**
    * False until the first write with samples after an open or seek; that write starts the track
    * unless paused, so a resume does not start a track that holds no samples yet.
    */
   private boolean buffered;
   private volatile boolean paused;
   /**
    * Track length in milliseconds, from open's argument or from the decoder when that argument is
    * negative.
    */
   private volatile long duration;
   private volatile boolean loaded;
   private volatile String trackInfo;
   private volatile String trackName;
   private volatile StateListener stateListener;
   private short[] shortBuffer;
   private short[] secondShortBuffer;
   private float[] floatBuffer;
   private float[] secondFloatBuffer;
   private volatile boolean terminated;
   /**
    * Decoder, track and effects of the current track, or null when nothing is open or the
    * Crossfader owns them; other threads copy it into a local first because the loop may replace
    * or clear it at any moment.
    */
   private volatile PlaybackState playback;
   /**
    * Bytes of decoded samples waiting in the first and second buffer halves; they are divided by
    * bytesPerSample to get array indexes.
    */
   private int firstFill;
   private int secondFill;
   private int bytesPerSample;
   /**
    * Despite their names, frames and secondFrames count samples across all channels, the unit
    * AudioTrack.write takes for arrays.
    */
   private int frames;
   private int secondFrames;
   /**
    * Samples the last write accepted; never below zero once writeShort or writeFloat returns.
    */
   private int written;
   private short[] shortTemp;
   private float[] floatTemp;
   private volatile int outputSampleRate;
   /**
    * Frames per channel written since the last open, seek or reported end; compared with the
    * track's head position to tell how much is still to be played, and zero means an end is
    * reported at once.
    */
   private int writtenFrames;
   /**
    * Last remaining play-out time in milliseconds seen while waiting for the track to finish; a
    * value that stops shrinking ends the wait.
    */
   private int pollOffset;
   private int channels;
   private int channelMask;
   private int encoding;
   /**
    * Track buffer size and per-half decode target, both in bytes, as worked out at open.
    */
   private int bufferSize;
   private int bufferLimit;
   private final float minVolume = AudioTrack.getMinVolume();
   /**
    * Scales the track buffer size at the next open; setBufferMultiplier keeps it between 1 and 9.
    */
   private volatile int bufferMultiplier = 1;
   private final Controllable controllable = new SoundPackRef(this);
   private final StringBuilder infoBuilder = new StringBuilder();
   private final StringBuilder formatBuffer = new StringBuilder();
   private final Formatter formatter = new Formatter(formatBuffer, Locale.getDefault());
   /**
    * Positional arguments for the duration formats in run(), index i filling %(i+1)$.
    */
   private final Object[] formatArgs = new Object[5];
   private final LinkedBlockingQueue<Event> eventQueue = new LinkedBlockingQueue<>();
   /**
    * True when no samples are being decoded for a track: nothing is open, the data has ended, or
    * the track went to the Crossfader.
    */
   private volatile boolean idle = true;
   /**
    * Fade lengths in milliseconds; zero or below, including the initial -1, turns that fade off.
    */
   private volatile int fadeOutDuration = -1;
   private volatile int fadeInDuration = -1;
   private volatile boolean stopOnPause = true;
   private volatile boolean monoOutput = false;
   private AudioSession audioSession = AudioSession.session1;
   private volatile float maxVolume = AudioTrack.getMaxVolume();
   private volatile float leftVolume = 1.0F;
   private volatile float rightVolume = 1.0F;
   private final EqualizerSettings equalizer = new EqualizerSettings();
   private final ResamplerSettings resamplerSettings = new ResamplerSettings();
   private final DitherSettings ditherSettings = new DitherSettings();
   private final ReplayGainSettings replayGain = new ReplayGainSettings();
   /**
    * Requested seek target, marked from seek() until the loop has applied it, so that getPosition
    * reports the target in the meantime.
    */
   private final AtomicMarkableReference<Integer> seekMark = new AtomicMarkableReference<>(null, false);
   private final boolean[] seekHolder = new boolean[1];
   /**
    * Events of one loop pass, drained from the queue in arrival order.
    */
   private final List<Event> pending = new ArrayList<>();
   /**
    * Tracks set aside during seeks, with the time they were set aside; a seek takes the first one
    * instead of opening a new track once it is more than 200 ms old, and stopPlayback releases
    * them all.
    */
   private final LinkedList<TrackSnapshot> snapshots = new LinkedList<>();
   private final Crossfader crossfader = new Crossfader();

   public PlayerThread() {
      this.crossfader.start();
   }

   public static String[] getVirtualizerNames() {
      return AudioEffects.getVirtualizerNames();
   }

   public static String[] getBassBoostNames() {
      return AudioEffects.getBassBoostNames();
   }

   /**
    * The flag reaches the listener as is; the loop passes true only when a resume is asked for
    * with nothing to play.
    */
   private void notifyStateChanged(boolean error) {
      if (this.stateListener != null) {
         this.stateListener.onStateChanged(error);
      }
   }

   /**
    * Returns to the idle, paused, unloaded state, releasing the current decoder, track and both
    * session effects, plus every track kept for seeks. A Crossfader that is still fading keeps
    * running unless force is set. The playback field is cleared before the releases, so later
    * reads by other threads find null.
    */
   private void stopPlayback(boolean force) {
      this.loaded = false;
      this.trackName = null;
      this.idle = true;
      this.writtenFrames = 0;
      this.pollOffset = 0;
      this.paused = true;
      this.stopRequested = false;
      if (this.playback != null) {
         PlaybackState playbackState = this.playback;
         this.playback = null;
         playbackState.track.pause();
         playbackState.decoder.close();
         playbackState.settings.release();
         playbackState.stage.release();
         AudioEffects.releaseTrack(playbackState.track);
      }

      if (force || !this.crossfader.isActive()) {
         this.crossfader.release();
      }

      Iterator<TrackSnapshot> iterator = this.snapshots.iterator();
      while (iterator.hasNext()) {
         AudioEffects.releaseTrack(iterator.next().track);
         iterator.remove();
      }
   }

   /**
    * Called when decoding stops short of a full half while playing, or when the fade-out window is
    * reached with no time left. Whatever is buffered is flushed with pendingDrain, and the track
    * counts as idle once both halves are empty. If the track took only part, firstFill stays above
    * zero and a later pass calls this again. With writtenFrames at zero nothing is left playing,
    * so the listener is told now; otherwise the loop's idle branch waits for play-out and tells it
    * then.
    */
   private void checkFinish() {
      if (this.firstFill > 0) {
         this.pendingDrain = true;
         this.drainBuffers();
      }

      if (this.firstFill == 0) {
         this.idle = true;
         if (this.writtenFrames == 0) {
            this.notifyStateChanged(false);
         }
      }

   }

   // Writes the filled buffers to the track and keeps whatever the track did not accept.
   private void drainBuffers() {
      // With pendingDrain set, both halves are written in order in this call; if the track takes
      // only part of one, the rest moves to the start of the first buffer and the call returns.
      // Example in 16-bit: firstFill 8000 bytes gives 4000 samples; if 3000 are written, the last
      // 1000 move to index 0 and firstFill becomes 2000.
      if (this.pendingDrain)
      {
         this.pendingDrain = false;
         // secondFrames at zero means there is only the first half to flush.
         this.secondFrames = this.secondFill / this.bytesPerSample;
         if (this.secondFrames <= 0)
         {
            this.frames = this.firstFill / this.bytesPerSample;
            if (this.frames > 0)
            {
               if (this.encoding == AudioFormat.ENCODING_PCM_16BIT)
               {
                  this.writeShort(this.shortBuffer, this.frames);
               }
               else
               {
                  this.writeFloat(this.floatBuffer, this.frames);
               }

               // A partial write keeps the unwritten tail at the front and clears secondFill.
               if (this.written < this.frames)
               {
                  this.frames -= this.written;
                  if (this.encoding == AudioFormat.ENCODING_PCM_16BIT)
                  {
                     System.arraycopy(this.shortBuffer, this.written, this.shortBuffer, 0, this.frames);
                  }
                  else
                  {
                     System.arraycopy(this.floatBuffer, this.written, this.floatBuffer, 0, this.frames);
                  }

                  this.firstFill = this.bytesPerSample * this.frames;
                  this.secondFill = 0;
                  return;
               }

               this.firstFill = 0;
               this.secondFill = 0;
               return;
            }

            // Neither half holds a whole sample, so both are cleared.
            this.firstFill = 0;
            this.secondFill = 0;
            return;
         }

         // Both halves hold data, and the first must go out completely before the second is
         // touched.
         this.frames = this.firstFill / this.bytesPerSample;
         if (this.frames <= 0) {
            return;
         }

         if (this.encoding == AudioFormat.ENCODING_PCM_16BIT) {
            this.writeShort(this.shortBuffer, this.frames);
         } else {
            this.writeFloat(this.floatBuffer, this.frames);
         }

         // A partial write of the first half keeps its tail and leaves the second half alone;
         // pendingDrain is already false, so the loop's next call takes the one-write path below.
         if (this.written != this.frames) {
            this.frames -= this.written;
            if (this.encoding == AudioFormat.ENCODING_PCM_16BIT) {
               System.arraycopy(this.shortBuffer, this.written, this.shortBuffer, 0, this.frames);
            } else {
               System.arraycopy(this.floatBuffer, this.written, this.floatBuffer, 0, this.frames);
            }

            this.firstFill = this.bytesPerSample * this.frames;
            return;
         }

         if (this.encoding == AudioFormat.ENCODING_PCM_16BIT) {
            this.writeShort(this.secondShortBuffer, this.secondFrames);
         } else {
            this.writeFloat(this.secondFloatBuffer, this.secondFrames);
         }

         // The tail of a partly written second half is copied into the first buffer, so afterwards
         // only the first half holds data.
         if (this.written != this.secondFrames) {
            this.secondFrames -= this.written;
            if (this.encoding == AudioFormat.ENCODING_PCM_16BIT) {
               System.arraycopy(this.secondShortBuffer, this.written, this.shortBuffer, 0, this.secondFrames);
            } else {
               System.arraycopy(this.secondFloatBuffer, this.written, this.floatBuffer, 0, this.secondFrames);
            }

            this.firstFill = this.bytesPerSample * this.secondFrames;
            this.secondFill = 0;
            return;
         }

         this.firstFill = 0;
         this.secondFill = 0;
      } else {
         // Without pendingDrain, a call makes one write of the first half; written starts at zero
         // so that an empty first half counts as fully written and lets the second half move up.
         this.written = 0;
         this.frames = this.firstFill / this.bytesPerSample;
         if (this.frames > 0) {
            if (this.encoding == AudioFormat.ENCODING_PCM_16BIT) {
               this.writeShort(this.shortBuffer, this.frames);
            } else {
               this.writeFloat(this.floatBuffer, this.frames);
            }
         }

         if (this.written == this.frames) {
            if (this.secondFill > 0) {
               // swap the two halves so the second one is written next
               if (this.encoding == AudioFormat.ENCODING_PCM_16BIT) {
                  this.shortTemp = this.shortBuffer;
                  this.shortBuffer = this.secondShortBuffer;
                  this.firstFill = this.secondFill;
                  this.secondShortBuffer = this.shortTemp;
                  this.secondFill = 0;
               } else {
                  this.floatTemp = this.floatBuffer;
                  this.floatBuffer = this.secondFloatBuffer;
                  this.firstFill = this.secondFill;
                  this.secondFloatBuffer = this.floatTemp;
                  this.secondFill = 0;
               }
            } else {
               this.firstFill = 0;
            }
         } else if (this.written > 0) {
            this.frames -= this.written;
            if (this.encoding == AudioFormat.ENCODING_PCM_16BIT) {
               System.arraycopy(this.shortBuffer, this.written, this.shortBuffer, 0, this.frames);
            } else {
               System.arraycopy(this.floatBuffer, this.written, this.floatBuffer, 0, this.frames);
            }

            this.firstFill = this.bytesPerSample * this.frames;
         }
      }

   }

   /**
    * The float overload with a write mode needs API 21; it is only reached with encoding 4, which
    * setFloat32Output allows from API 21 only. The count
    * returned is in samples across channels, so writtenFrames advances by written / channels.
    */
   @TargetApi(21)
   private void writeFloat(float[] buffer, int size) {
      this.written = this.playback.track.write(buffer, 0, size, AudioTrack.WRITE_BLOCKING);
      if (this.written > 0) {
         this.writtenFrames += this.written / this.channels;
      }

      if (!this.buffered && this.written > 0) {
         this.buffered = true;
         if (!this.paused) {
            this.playback.track.play();
         }
      } else if (this.written <= 0) {
         Log.e("SoundPackService", "Size to be written: " + size + " - Size written: " + this.written + " - buffered: " + this.buffered + " - offset: 0");
      }
      // An error code counts as nothing written, so callers may copy from written onwards.
      if (this.written < 0) {
         this.written = 0;
      }

   }

   /**
    * Same steps as writeFloat for 16-bit samples, using the overload without a write mode so it
    * also works below API 21.
    */
   private void writeShort(short[] buffer, int size) {
      this.written = this.playback.track.write(buffer, 0, size);
      if (this.written > 0) {
         this.writtenFrames += this.written / this.channels;
      }

      if (!this.buffered && this.written > 0) {
         this.buffered = true;
         if (!this.paused) {
            this.playback.track.play();
         }
      } else if (this.written <= 0) {
         Log.e("SoundPackService", "Size to be written: " + size + " - Size written: " + this.written + " - buffered: " + this.buffered + " - offset: 0");
      }
      if (this.written < 0) {
         this.written = 0;
      }

   }

   /**
    * Waits on the event, which the loop signals after handling it, then returns loaded as the loop
    * left it; a negative newduration makes the loop take the length from the decoder.
    */
   public final boolean open(String file, long newduration) {
      Event event = new Event(file, Long.valueOf(newduration));
      this.eventQueue.add(event);
      event.await();
      return this.loaded;
   }

   /**
    * synchronized, so a second caller waits for the first shutdown to finish, then finds
    * terminated set and returns at once.
    */
   public final synchronized void shutdown() {
      if (!this.terminated) {
         Event event = new Event(4);
         this.eventQueue.add(event);
         event.await();
      }

   }

   /**
    * Acts on the caller's thread instead of through the queue, so the track stops right away; the
    * loop sees paused and stops decoding once a buffer half holds data.
    */
   public final void pause() {
      this.paused = true;
      PlaybackState playbackState = this.playback;
      if (playbackState != null) {
         try {
            playbackState.track.pause();
         } catch (Exception e) {
            Log.e("SoundPackService", "Failed to pause: ", e);
         }
      }

      this.crossfader.pause();
   }

   /**
    * end true stops everything, including a fading Crossfader; false may instead hand the track to
    * the Crossfader or keep it for the next open, as run() decides.
    */
   public final void requestStop(boolean end) {
      this.eventQueue.add(new Event(2, Boolean.valueOf(end)));
   }

   /**
    * The cast keeps only the low 32 bits of offset. The target is marked at once so getPosition
    * reports it before the loop acts; the loop clears the mark only if no newer seek has replaced
    * the Integer, which AtomicMarkableReference compares by reference.
    */
   public final long seek(long offset) {
      Integer newPosition = (int) offset;
      this.seekMark.set(newPosition, true);
      this.eventQueue.add(new Event(1, newPosition));
      return offset;
   }

   /**
    * While a seek is pending, its target is returned. Otherwise the position in milliseconds is
    * the seek offset plus the frames played since startHead. Example: seekOffset 5000, startHead
    * 1000, head 89200 at 44100 Hz gives 5000 + 88200 * 1000 / 44100 = 7000. With no current track
    * the Crossfader's position is used, and a failing track query gives 0.
    */
   public final int getPosition() {
      Integer position = this.seekMark.get(this.seekHolder);
      if (!this.seekHolder[0]) {
         PlaybackState playbackState = this.playback;
         if (playbackState != null) {
            int startPosition;
            long elapsed;
            try {
               int playbackHeadPosition = playbackState.track.getPlaybackHeadPosition();
               int sampleRate = playbackState.track.getSampleRate();
               startPosition = playbackState.seekOffset;
               elapsed = (playbackHeadPosition - playbackState.startHead) * 1000L / sampleRate;
            } catch (Exception e) {
               Log.e("SoundPackService", "Failed to get position: ", e);
               return 0;
            }
            return startPosition + (int) elapsed;
         }
         return this.crossfader.getPosition();
      }
      return position;
   }

   public final long getDuration() {
      return this.duration;
   }

   public final String getTrackInfo() {
      return this.trackInfo;
   }

   /**
    * Read by stop requests: when set, a stop that arrives after all data was decoded, with no
    * fade-out, keeps the track for the next open.
    */
   public final void setStopOnPause(boolean stopOnPause) {
      this.stopOnPause = stopOnPause;
   }

   public final void setFadeOutDuration(int duration) {
      this.fadeOutDuration = duration;
   }

   public final void setFadeInDuration(int duration) {
      this.fadeInDuration = duration;
   }

   /**
    * Queued so the track volume changes on the loop thread, where the level scales both
    * per-channel levels.
    */
   public final void setVolume(float level) {
      this.eventQueue.add(new Event(6, Float.valueOf(level)));
   }

   /**
    * The loop accepts only 1, 5 and 10 (Thread.MIN_PRIORITY, NORM_PRIORITY and MAX_PRIORITY);
    * other values are logged and dropped, and the event is still signalled.
    */
   public final void setPriority(int priority) {
      this.eventQueue.add(new Event(7, Integer.valueOf(priority)));
   }

   /**
    * Out-of-range values are logged and the old multiplier kept; the value takes effect at the
    * next open.
    */
   public final void setBufferMultiplier(int multiplier) {
      if (multiplier > 0 && multiplier <= 9) {
         this.bufferMultiplier = multiplier;
      } else {
         Log.e("SoundPackService", "Invalid value received for buffer size: " + multiplier);
      }

   }

   /**
    * The current track is not changed here: the levels are multiplied by maxVolume whenever a
    * track's volume is set at open, seek or volume change, while the Crossfader gets them at once.
    */
   public final void setStereoLevels(float left, float right) {
      this.leftVolume = left;
      this.rightVolume = right;
      this.crossfader.setVolumes(left, right);
   }

   /**
    * The mapped name takes effect only when the setter's returned value differs from it. "ppo"
    * turns the session effect off and passes the enabled state to the decoder; "native" turns the
    * decoder's part off and sets strength and state on the session effect. Any other name is
    * stored but pushes nothing.
    */
   public final void setResamplerEffect(String name) {
      name = AudioEffects.mapEffectName(name);
      if (!name.equals(this.resamplerSettings.setResampler(name))) {
         if ("ppo".equals(name)) {
            boolean enabled = this.resamplerSettings.isEnabled();
            PlaybackState playbackState = this.playback;
            if (playbackState != null) {
               playbackState.stage.setEnabled(false);
               playbackState.decoder.setVirtualizer(enabled);
            }

            this.crossfader.setResamplerEnabled(name, enabled);
         } else if ("native".equals(name)) {
            short quality = this.resamplerSettings.getQuality();
            boolean enabled = this.resamplerSettings.isEnabled();
            PlaybackState playbackState = this.playback;
            if (playbackState != null) {
               playbackState.decoder.setVirtualizer(false);
               playbackState.stage.setStrength(quality);
               playbackState.stage.setEnabled(enabled);
            }

            this.crossfader.setResamplerStrength(name, quality);
            this.crossfader.setResamplerEnabled(name, enabled);
         }
      }

   }

   /**
    * The cast wraps values outside the short range. The decoder gets the new quality in any mode,
    * the session effect only under "native".
    */
   public final void setResamplerQuality(int value) {
      short quality = (short) value;
      if (this.resamplerSettings.setQuality(quality) != quality) {
         String resampler = this.resamplerSettings.getResampler();
         PlaybackState playbackState = this.playback;
         if (playbackState != null) {
            playbackState.decoder.setVirtualizerStrength(quality);
            if ("native".equals(resampler)) {
               playbackState.stage.setStrength(quality);
            }
         }

         this.crossfader.setResamplerStrength(resampler, quality);
      }

   }

   public final int getResamplerQuality() {
      return this.resamplerSettings.getQuality();
   }

   /**
    * Only the part used by the current mode changes; the Crossfader is given the mode along with
    * the state.
    */
   public final void setResamplerEnabled(boolean enabled) {
      if (this.resamplerSettings.setEnabled(enabled) != enabled) {
         String resampler = this.resamplerSettings.getResampler();
         PlaybackState playbackState = this.playback;
         if (playbackState != null) {
            if ("ppo".equals(resampler)) {
               playbackState.decoder.setVirtualizer(enabled);
            } else if ("native".equals(resampler)) {
               playbackState.stage.setEnabled(enabled);
            }
         }

         this.crossfader.setResamplerEnabled(resampler, enabled);
      }

   }

   public final boolean isResamplerEnabled() {
      return this.resamplerSettings.isEnabled();
   }

   /**
    * Same scheme as setResamplerEffect for the second pair: "ppo" moves the setting to the
    * decoder's bass boost, "native" to the session bass boost held in playback.settings.
    */
   public final void setDitherEffect(String name) {
      name = AudioEffects.mapEffectName(name);
      if (!name.equals(this.ditherSettings.setDitherMethod(name))) {
         if ("ppo".equals(name)) {
            boolean enabled = this.ditherSettings.isEnabled();
            PlaybackState playbackState = this.playback;
            if (playbackState != null) {
               playbackState.settings.setEnabled(false);
               playbackState.decoder.setBassBoost(enabled);
            }

            this.crossfader.setStageEnabled(name, enabled);
         } else if ("native".equals(name)) {
            short strength = this.ditherSettings.getStrength();
            boolean enabled = this.ditherSettings.isEnabled();
            PlaybackState playbackState = this.playback;
            if (playbackState != null) {
               playbackState.decoder.setBassBoost(false);
               playbackState.settings.setStrength(strength);
               playbackState.settings.setEnabled(enabled);
            }

            this.crossfader.setStrength(name, strength);
            this.crossfader.setStageEnabled(name, enabled);
         }
      }

   }

   /**
    * The decoder gets the new strength in any mode, the session effect only under "native".
    */
   public final void setDitherStrength(int strength) {
      short str = (short) strength;
      if (this.ditherSettings.setStrength(str) != str) {
         String method = this.ditherSettings.getDitherMethod();
         PlaybackState playbackState = this.playback;
         if (playbackState != null) {
            playbackState.decoder.setBassBoostStrength(str);
            if ("native".equals(method)) {
               playbackState.settings.setStrength(str);
            }
         }

         this.crossfader.setStrength(method, str);
      }

   }

   public final int getDitherStrength() {
      return this.ditherSettings.getStrength();
   }

   /**
    * Only the part used by the current dither mode changes.
    */
   public final void setDitherEnabled(boolean enabled) {
      if (this.ditherSettings.setEnabled(enabled) != enabled) {
         String ditherMethod = this.ditherSettings.getDitherMethod();
         PlaybackState playbackState = this.playback;
         if (playbackState != null) {
            if ("ppo".equals(ditherMethod)) {
               playbackState.decoder.setBassBoost(enabled);
            } else if ("native".equals(ditherMethod)) {
               playbackState.settings.setEnabled(enabled);
            }
         }

         this.crossfader.setStageEnabled(ditherMethod, enabled);
      }

   }

   public final boolean isDitherEnabled() {
      return this.ditherSettings.isEnabled();
   }

   /**
    * Only a change is forwarded; the next open also applies the stored value to its decoder.
    */
   public final void setLimiter(boolean enabled) {
      if (this.limiterEnabled != enabled) {
         this.limiterEnabled = enabled;
         PlaybackState playbackState = this.playback;
         if (playbackState != null) {
            playbackState.decoder.setLimiter(this.limiterEnabled);
         }

         this.crossfader.setLimiter(this.limiterEnabled);
      }

   }

   /**
    * The band is cast to short for the decoder and Crossfader, while the equalizer settings
    * receive the int.
    */
   public final void setBandGain(int band, int level) {
      short newBand = (short) band;
      if (this.equalizer.setBand(band, level) != level) {
         PlaybackState playbackState = this.playback;
         if (playbackState != null) {
            playbackState.decoder.setAmpFactor(newBand, level);
         }

         this.crossfader.setBandGain(newBand, level);
      }

   }

   /**
    * Acts only on a change, as shown by the setter's returned value.
    */
   public final void setEqualizerFastPath(boolean fastPath) {
      if (this.equalizer.setFastPath(fastPath) != fastPath) {
         PlaybackState playbackState = this.playback;
         if (playbackState != null) {
            playbackState.decoder.setLowEndEqualizer(fastPath);
         }

         this.crossfader.setSmoothing(fastPath);
      }

   }

   /**
    * Forwarded with no change check, unlike the single-band setter.
    */
   public final void setEqualizerBands(int[] bands) {
      this.equalizer.setBands(bands);
      PlaybackState playbackState = this.playback;
      if (playbackState != null) {
         playbackState.decoder.setAmpFactors(bands);
      }

      this.crossfader.setEqualizer(bands);
   }

   public final void setEqualizerEnabled(boolean enabled) {
      if (this.equalizer.setEnabled(enabled) != enabled) {
         PlaybackState playbackState = this.playback;
         if (playbackState != null) {
            playbackState.decoder.setEqualizer(enabled);
         }

         this.crossfader.setNoiseShaping(enabled);
      }

   }

   public final boolean isEqualizerEnabled() {
      return this.equalizer.isEnabled();
   }

   /**
    * The cast wraps values outside the short range; only a change is forwarded.
    */
   public final void setEqualizerPreamp(int value) {
      short preamp = (short) value;
      if (this.equalizer.setPreamp(preamp) != preamp) {
         PlaybackState playbackState = this.playback;
         if (playbackState != null) {
            playbackState.decoder.setPreamp(preamp);
         }

         this.crossfader.setPreamp(preamp);
      }

   }

   /**
    * Each ReplayGain setter stores its value and, on a change, reapplies the whole stored
    * configuration to the current decoder and the Crossfader; a decoder failure is logged and the
    * Crossfader is still updated.
    */
   public final void setReplayGainActive(boolean enabled) {
      if (this.replayGain.setEnabled(enabled) != enabled) {
         PlaybackState playbackState = this.playback;
         if (playbackState != null) {
            try {
               this.replayGain.apply(playbackState.decoder);
            } catch (Exception e) {
               Log.e("SoundPackService", "Failed to setReplayGainActive: ", e);
            }
         }

         this.crossfader.applyReplayGain(this.replayGain);
      }

   }

   /**
    * The float is widened to double and compared exactly, so only an identical returned value
    * skips the update.
    */
   public final void setReplayGainDefault(float value) {
      double peak = value;
      if (this.replayGain.setPeak(peak) != peak) {
         PlaybackState playbackState = this.playback;
         if (playbackState != null) {
            try {
               this.replayGain.apply(playbackState.decoder);
            } catch (Exception e) {
               Log.e("SoundPackService", "Failed to setReplayGainDefault: ", e);
            }
         }

         this.crossfader.applyReplayGain(this.replayGain);
      }

   }

   public final void setReplayGainPreamp(float value) {
      double preamp = value;
      if (this.replayGain.setGain(preamp) != preamp) {
         PlaybackState playbackState = this.playback;
         if (playbackState != null) {
            try {
               this.replayGain.apply(playbackState.decoder);
            } catch (Exception e) {
               Log.e("SoundPackService", "Failed to setReplayGainPreamp: ", e);
            }
         }

         this.crossfader.applyReplayGain(this.replayGain);
      }

   }

   public final void setReplayGainClipping(boolean enabled) {
      if (this.replayGain.setClipPrevention(enabled) != enabled) {
         PlaybackState playbackState = this.playback;
         if (playbackState != null) {
            try {
               this.replayGain.apply(playbackState.decoder);
            } catch (Exception e) {
               Log.e("SoundPackService", "Failed to setReplayGainClipping: ", e);
            }
         }

         this.crossfader.applyReplayGain(this.replayGain);
      }
   }

   public final void setReplayGainMode(int channelMode) {
      if (this.replayGain.setChannelMode(channelMode) != channelMode) {
         PlaybackState playbackState = this.playback;
         if (playbackState != null) {
            try {
               this.replayGain.apply(playbackState.decoder);
            } catch (Exception e) {
               Log.e("SoundPackService", "Failed to setReplayGainMode: ", e);
            }
         }

         this.crossfader.applyReplayGain(this.replayGain);
      }
   }

   /**
    * Sets all five values together and reapplies them even when nothing changed.
    */
   public final void setReplayGain(
           boolean enabled, int channelMode, boolean clipPrevention, float gain, float peak)
   {
      this.replayGain.configure(enabled, channelMode, clipPrevention, gain, peak);

      PlaybackState playbackState = this.playback;
      if (playbackState != null) {
         try {
            this.replayGain.apply(playbackState.decoder);
         } catch (Exception e) {
            Log.e("SoundPackService", "Failed to setReplayGain: ", e);
         }
      }

      this.crossfader.applyReplayGain(this.replayGain);
   }

   /**
    * Read only by the next open.
    */
   public final void setMonoOutput(boolean monoOutput) {
      this.monoOutput = monoOutput;
   }

   /**
    * From API 23 the request is kept between the native output rate and 192000: with a native rate
    * of 48000, 44100 becomes 48000 and 256000 becomes 192000. Below API 23 it is zero. The value
    * is used at the next open and only with a resampler set.
    */
   public final void setOutputSampleRate(int sampleRate) {
      if (Build.VERSION.SDK_INT >= 23) {
         int nativeOutputSampleRate = AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_SYSTEM);
         if (sampleRate >= nativeOutputSampleRate && sampleRate <= 192000) {
            this.requestedSampleRate = sampleRate;
         } else if (sampleRate > 192000) {
            this.requestedSampleRate = 192000;
         } else if (sampleRate < nativeOutputSampleRate) {
            this.requestedSampleRate = nativeOutputSampleRate;
         }
      } else {
         this.requestedSampleRate = 0;
      }

   }

   /**
    * A switch to or from "none" is only stored, because open decides whether to resample at all;
    * between two other values, the current decoder and the Crossfader switch at once.
    */
   public final void setResampler(String resampler) {
      String oldResampler = this.resampler;
      if (!resampler.equals(oldResampler)) {
         this.resampler = resampler;
         if (!"none".equals(oldResampler) && !"none".equals(resampler)) {
            PlaybackState playbackState = this.playback;
            if (playbackState != null) {
               try {
                  playbackState.decoder.setResampler(resampler);
               } catch (Exception e) {
                  Log.e("SoundPackService", "Failed to setResampler: ", e);
               }
            }

            this.crossfader.setResampler(resampler);
         }
      }

   }

   /**
    * Stored for the next open, where a null value leaves the decoder untouched, and pushed to the
    * current decoder and the Crossfader.
    */
   public final void setDitherMethod(String method) {
      if (!method.equals(this.ditherMethod)) {
         this.ditherMethod = method;
         PlaybackState playbackState = this.playback;
         if (playbackState != null) {
            try {
               playbackState.decoder.setDitherMethod(this.ditherMethod);
            } catch (Exception e) {
               Log.e("SoundPackService", "Failed to setDitheringMethod: ", e);
            }
         }

         this.crossfader.setDitheringMethod(this.ditherMethod);
      }

   }

   /**
    * The queued event only resumes or reports that nothing can play; pausing goes through pause().
    */
   public final void togglePause() {
      this.eventQueue.add(new Event(3));
   }

   public final void setStateListener(StateListener listener) {
      this.stateListener = listener;
   }

   /**
    * Float output needs API 21 and is kept off from API 24 on the device models matched by
    * manufacturer and model substring; open also turns it off for good if a float track cannot be
    * created.
    */
   public final void setFloat32Output(boolean float32Output) {
      if (Build.VERSION.SDK_INT >= 21) {
         if (Build.VERSION.SDK_INT >= 24 && Build.MANUFACTURER.equalsIgnoreCase("samsung") && (Build.MODEL.contains("SM-G890") || Build.MODEL.contains("SM-T810") || Build.MODEL.contains("SM-G920") || Build.MODEL.contains("SM-G925") || Build.MODEL.contains("SM-N920") || Build.MODEL.contains("SM-G928"))) {
            this.float32Output = false;
            return;
         }

         this.float32Output = float32Output;
      } else {
         this.float32Output = false;
      }

   }

   @Override
   public final void run() {
      // Each pass handles all queued events, then does one step of decoding and writing, or waits;
      // an event taken while waiting is carried into the next pass ahead of those still queued.
      Event incoming = null;

      while (!this.terminated) {
         if (incoming != null) {
            this.pending.add(incoming);
         }

         this.eventQueue.drainTo(this.pending);

         for (int index = 0; index < this.pending.size(); ++index) {
            Event ev = this.pending.get(index);
            // only the last of several consecutive seeks is carried out
            if (ev.what == 1) {
               // Example: pending [seek 1000, seek 2000, resume] jumps to index 1, so only seek
               // 2000 runs; the skipped seek is neither handled nor signalled.
               int first = index + 1;
               int next = first;
               while (next < this.pending.size() && this.pending.get(next).what == 1) {
                  ++next;
               }

               if (next > first) {
                  index = next - 1;
                  ev = this.pending.get(index);
               }
            }

            switch (ev.what) {
            case 1: {
               Integer target = (Integer) ev.args[0];
               int seekPosition = target;
               // A seek drops all buffered samples and clears buffered so the first new write
               // restarts the track, and it ends any fade-in on the decoder.
               this.preparing = false;
               this.pendingDrain = false;
               this.firstFill = 0;
               this.secondFill = 0;
               this.buffered = false;
               if (this.playback != null) {
                  this.playback.decoder.setFadeIn(0);
               }

               // A fade still running beside the current track is cut off.
               if (this.playback != null && this.crossfader.isActive()) {
                  this.crossfader.release();
               }

               // With no current track, the Crossfader may hold the last one; it is taken back
               // only if the target lies before the fade-out window, otherwise the seek goes to
               // the Crossfader below. Example: duration 200000 and fade-out 5000 take it back for
               // targets up to 195000.
               if (this.playback == null && seekPosition <= this.duration - this.fadeOutDuration) {
                  this.playback = this.crossfader.detach();
                  this.paused = true;
               }

               if (this.playback != null) {
                  this.playback.track.pause();
                  this.playback.decoder.seek(seekPosition);
                  // A track that had finished with nothing left to play stays paused after the
                  // seek.
                  if (this.idle && this.writtenFrames == 0) {
                     this.paused = true;
                  }

                  this.idle = false;
               }

               this.writtenFrames = 0;
               this.pollOffset = 0;
               // A seek tries a new track first and sets the old one aside; a set-aside track is
               // used again only after 200 ms. delay is the time still to wait: for a snapshot 50
               // ms old it is 150, so a new track is tried and, if that fails, the loop sleeps 150
               // ms and takes the snapshot; for one 300 ms old it is -100 and the snapshot is
               // taken at once.
               long currentTime = System.currentTimeMillis();
               TrackSnapshot snapshot = this.snapshots.poll();
               long delay = 200L;
               if (snapshot != null) {
                  delay = 200L - currentTime + snapshot.timestamp;
               }

               AudioTrack newTrack;
               if (delay >= 0L) {
                  try {
                     // The current track's session is kept; when the Crossfader owns the track,
                     // the new one gets the next session.
                     AudioSession session = this.playback != null ? this.audioSession : AudioEffects.nextSession(this.audioSession);
                     newTrack = AudioEffects.openTrack(this.outputSampleRate, this.channelMask, this.encoding, this.bufferSize, session);
                  } catch (Exception e) {
                     Log.e("SoundPackService", "PlayerThread seek: failed to create audio track: ", e);
                     newTrack = null;
                  }

                  // Such a track is released and counts as a failed open.
                  if (newTrack != null && newTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
                     Log.e("SoundPackService", "Failed to create new track");
                     AudioEffects.releaseTrack(newTrack);
                     newTrack = null;
                  }

                  // A snapshot that is not needed goes back to the front, so the next seek finds
                  // it first.
                  if (newTrack != null) {
                     if (snapshot != null) {
                        this.snapshots.addFirst(snapshot);
                     }
                  } else {
                     // Without a snapshot, a failed open leaves newTrack null and the current
                     // track is kept below.
                     if (this.playback != null || snapshot != null) {
                        try {
                           Thread.sleep(delay);
                        } catch (Exception e) {
                        }
                     }

                     if (snapshot != null) {
                        newTrack = snapshot.track;
                     }
                  }
               } else {
                  newTrack = snapshot.track;
               }

               if (this.playback == null) {
                  // The Crossfader gets the new track and may return one it no longer uses, which
                  // is kept as a snapshot.
                  AudioTrack orphan = this.crossfader.switchTrack(newTrack, seekPosition);
                  if (orphan != null) {
                     this.snapshots.add(new TrackSnapshot(orphan, currentTime));
                  }
               } else {
                  AudioTrack oldTrack;
                  // A null newTrack keeps the current track. A current track that has not played
                  // yet is released once the new one is installed; one that has played is set
                  // aside as a snapshot instead.
                  if (newTrack == null) {
                     newTrack = this.playback.track;
                     oldTrack = null;
                  } else if (this.playback.track.getPlaybackHeadPosition() <= 0) {
                     oldTrack = this.playback.track;
                  } else {
                     this.snapshots.add(new TrackSnapshot(this.playback.track, currentTime));
                     oldTrack = null;
                  }

                  // flush discards anything still queued in a reused track; its head position
                  // becomes the new startHead, so getPosition counts from the seek target.
                  newTrack.flush();
                  int newHeadPosition = newTrack.getPlaybackHeadPosition();
                  if (newHeadPosition != 0) {
                     Log.e("SoundPackService", "Head position: " + newHeadPosition);
                  }

                  newTrack.setStereoVolume(this.leftVolume * this.maxVolume, this.rightVolume * this.maxVolume);
                  this.playback = new PlaybackState(this.playback.decoder, newTrack, this.playback.settings, this.playback.stage, seekPosition, newHeadPosition);
                  if (oldTrack != null) {
                     AudioEffects.releaseTrack(oldTrack);
                  }
               }

               // Clears the mark only if seekMark still holds this exact Integer; a newer seek
               // keeps its mark until its own event runs.
               this.seekMark.attemptMark(target, false);
               break;
            }
            case 2: {
               boolean stop = (Boolean) ev.args[0];
               // A stop with end false while a track is playing and fade-in is set hands the
               // current decoder, track and first half to the Crossfader for a fade of
               // fadeInDuration and moves on to the next audio session, leaving no current track.
               if (!stop && !this.paused && !this.idle && this.fadeInDuration > 0 && this.playback != null && !this.crossfader.isActive()) {
                  this.crossfader.release();
                  this.audioSession = AudioEffects.nextSession(this.audioSession);
                  this.fadeDuration = this.fadeInDuration;
                  this.crossfader.start(this.playback.decoder, this.playback.track, this.shortBuffer, this.floatBuffer, this.firstFill, this.playback.settings, this.playback.stage, this.bufferLimit, this.outputSampleRate, this.channels, this.encoding, this.bytesPerSample, this.getPosition(), this.paused, this.buffered, this.fadeDuration);
                  this.firstFill = 0;
                  this.secondFill = 0;
                  this.playback = null;
               }

               // When all data has been decoded and no fade-out is set, stopOnPause keeps the
               // track for the next open instead of stopping, though a running Crossfader is still
               // released.
               if (!stop && !this.paused && this.idle && this.fadeOutDuration <= 0 && this.stopOnPause) {
                  this.stopRequested = true;
                  if (this.playback != null) {
                     this.playback.decoder.setFadeIn(0);
                  }

                  if (this.crossfader.isActive()) {
                     this.crossfader.release();
                  }
                  break;
               }

               // Every other case stops playback, forcing the Crossfader off only when end is
               // true; after a hand-over above, the Crossfader is active and keeps fading.
               this.stopPlayback(stop);
               break;
            }
            case 3:
               // Resumes when a track is open and still has data to decode or play; if no write
               // has succeeded yet, only paused is cleared and the first write starts the track.
               // With nothing to play the listener gets true and playback stays paused. A running
               // Crossfader resumes either way.
               if (this.playback != null && (!this.idle || this.writtenFrames > 0)) {
                  if (this.paused) {
                     if (this.buffered) {
                        this.playback.track.play();
                     }
                     this.paused = false;
                  }
               } else {
                  this.notifyStateChanged(true);
                  this.paused = true;
               }

               if (this.crossfader.isActive()) {
                  this.crossfader.resumePlayback();
               }
               break;
            case 4:
               // Releases everything and sets terminated, which ends the loop after this pass; the
               // shutdown caller is signalled after the switch.
               this.stopPlayback(true);
               this.crossfader.shutdown();
               AudioEffects.releaseAll();
               this.terminated = true;
               break;
            case 5: {
               // With a stop request pending, the current track is kept paused for possible reuse;
               // otherwise everything is stopped first.
               if (!this.stopRequested) {
                  this.stopPlayback(false);
               } else {
                  this.paused = true;
               }

               String path = (String) ev.args[0];
               if (path != null) {
                  // the track name is the file name without folder and extension
                  int idx = path.lastIndexOf("/");
                  // "/" is searched first and backslashes count only when there is none. Example:
                  // "/music/Song.flac" gives "Song", and "C:\a\b.mp3" gives "b".
                  if (idx == -1) {
                     idx = path.lastIndexOf("\\");
                  }

                  String name = idx != -1 ? path.substring(idx + 1) : path;
                  idx = name.lastIndexOf(".");
                  if (idx != -1) {
                     name = name.substring(0, idx);
                  }
                  this.trackName = name;

                  FFMpeg decoder = new FFMpeg(path);
                  boolean opened;
                  if (decoder.open()) {
                     decoder.setMonoOutput(this.monoOutput);

                     // determine channels
                     int channels = decoder.getChannels();
                     // Anything but one channel opens a stereo track.
                     int channelMask = channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;

                     // get sample rate
                     int nativeOutputSampleRate = AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_SYSTEM);
                     int sampleRate;
                     // With a resampler the decoder outputs the requested rate, or the native rate
                     // when none is set. Without one, the file's rate is used: capped at native
                     // before API 23, and from API 23 rates above 192000 fall back to native.
                     if (!"none".equals(this.resampler)) {
                        decoder.setResampler(this.resampler);
                        sampleRate = this.requestedSampleRate > 0 ? this.requestedSampleRate : nativeOutputSampleRate;
                     } else {
                        sampleRate = decoder.getSampleRate();
                        if (Build.VERSION.SDK_INT < 23) {
                           sampleRate = Math.min(sampleRate, nativeOutputSampleRate);
                        } else if (sampleRate > 192000) {
                           sampleRate = nativeOutputSampleRate;
                        }
                     }

                     decoder.setSampleRate(sampleRate);
                     if (this.ditherMethod != null) {
                        decoder.setDitherMethod(this.ditherMethod);
                     }

                     String fmtName;
                     int encoding;
                     int bytesPerSample;
                     // bytesPerSample must match the encoding, since all fill arithmetic uses it.
                     if (this.float32Output) {
                        fmtName = "flt";
                        encoding = AudioFormat.ENCODING_PCM_FLOAT;
                        bytesPerSample = 4;
                     } else {
                        fmtName = "s16";
                        encoding = AudioFormat.ENCODING_PCM_16BIT;
                        bytesPerSample = 2;
                     }

                     decoder.setSampleFormat(fmtName);

                     // duration
                     long newduration = (Long) ev.args[1];
                     // A negative length from the caller means the decoder's own length is used.
                     if (newduration < 0L) {
                        newduration = decoder.getDuration();
                     }

                     this.duration = newduration;

                     // minimum buffer size
                     int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelMask, encoding);
                     int outputRate = sampleRate;
                     // If the track cannot take the chosen rate and that rate is above native, the
                     // decoder is switched to the native rate and the check repeats; outputRate
                     // holds the rate actually used.
                     if ((minBufferSize == AudioTrack.ERROR || minBufferSize == AudioTrack.ERROR_BAD_VALUE)
                             && sampleRate > nativeOutputSampleRate) {
                        Log.e("SoundPackService", "Failed to get mininum buffer size, "
                                + "will try with native output sample rate: sampleRate=" + sampleRate
                                + ", num channels=" + channels
                                + ", nativeOutputSampleRate=" + nativeOutputSampleRate
                                + ", sampleFormat=" + fmtName);
                        decoder.setSampleRate(nativeOutputSampleRate);
                        minBufferSize = AudioTrack.getMinBufferSize(nativeOutputSampleRate, channelMask, encoding);
                        outputRate = nativeOutputSampleRate;
                     }

                     // Still no valid size, so the decoder is closed and the open fails with
                     // loaded false.
                     if (minBufferSize == AudioTrack.ERROR || minBufferSize == AudioTrack.ERROR_BAD_VALUE) {
                        Log.e("SoundPackService", "Failed to get mininum buffer size: "
                                + "sampleRate=" + outputRate
                                + ", num channels=" + channels
                                + ", sampleFormat=" + fmtName);
                        decoder.close();
                        this.loaded = false;
                        break;
                     }

                     // A chunk is one twelfth of a second: at 48000 Hz that is 4000 frames, or
                     // 16000 bytes in 16-bit stereo. The track buffer is bufferMultiplier chunks,
                     // never below the minimum size; the per-half target is the buffer size capped
                     // at three chunks, again not below the minimum. Example with multiplier 4 and
                     // minimum 15376: buffer 64000 bytes, limit 48000.
                     int framesPerChunk = outputRate * 250 / 3000;
                     int chunkBytes = channels * bytesPerSample * framesPerChunk;
                     int newBufferSize = this.bufferMultiplier * chunkBytes;
                     if (newBufferSize < minBufferSize) {
                        newBufferSize = minBufferSize;
                     }
                     int newBufferLimit = chunkBytes * 3;
                     if (newBufferSize <= newBufferLimit) {
                        newBufferLimit = newBufferSize;
                     }
                     if (newBufferLimit < minBufferSize) {
                        newBufferLimit = minBufferSize;
                     }

                     // Stored effect settings are applied before prepare; with the Crossfader
                     // active, the new track fades in over the length of the running fade.
                     this.replayGain.apply(decoder);
                     this.equalizer.apply(decoder);
                     this.resamplerSettings.apply(decoder);
                     this.ditherSettings.apply(decoder);
                     decoder.setLimiter(this.limiterEnabled);
                     if (this.crossfader.isActive()) {
                        decoder.setFadeIn(this.fadeDuration);
                     }

                     if (!decoder.prepare()) {
                        Log.e("SoundPackService", "Failed to prepare for playback");
                        decoder.close();
                        this.loaded = false;
                        break;
                     }

                     // preparing makes the first full half go out at once; writtenFrames and
                     // pollOffset restart for the new track.
                     this.preparing = true;
                     this.pendingDrain = false;
                     this.writtenFrames = 0;
                     this.pollOffset = 0;

                     // track info string
                     String codecName = decoder.getCodecName();
                     // The info string lists duration, optional codec and bit depth, sample rate
                     // in kHz, bit rate in kbps and channel layout, separated by "|". Under an
                     // hour the format uses total minutes and seconds, so 245 s gives 4:05; from
                     // an hour it uses hours, minutes within the hour and seconds, so 3725 s gives
                     // 1:02:05.
                     long durationSec = this.duration / 1000L;
                     long fileSampleRate = decoder.getSampleRate();
                     int bitsPerSample = decoder.getBitsPerSample();
                     int bitRate = decoder.getBitRate();
                     String channelLayout = decoder.getChannelLayout();
                     this.infoBuilder.setLength(0);
                     String timeFormat = durationSec < 3600L ? "%2$d:%5$02d" : "%1$d:%3$02d:%5$02d";
                     // The Formatter writes into formatBuffer, so it is emptied before each use.
                     this.formatBuffer.setLength(0);
                     this.formatArgs[0] = durationSec / 3600L;
                     long minutes = durationSec / 60L;
                     this.formatArgs[1] = minutes;
                     this.formatArgs[2] = minutes % 60L;
                     this.formatArgs[3] = durationSec;
                     this.formatArgs[4] = durationSec % 60L;
                     this.infoBuilder.append(this.formatter.format(timeFormat, this.formatArgs).toString());
                     this.infoBuilder.append("|");
                     if (codecName != null) {
                        this.infoBuilder.append(codecName);
                        this.infoBuilder.append("|");
                     }
                     if (bitsPerSample != 0) {
                        this.infoBuilder.append(bitsPerSample);
                        this.infoBuilder.append("bit|");
                     }
                     this.infoBuilder.append(VolumeFormat.formatVolume(fileSampleRate / 1000.0F));
                     this.infoBuilder.append("khz|");
                     this.infoBuilder.append(VolumeFormat.formatVolume(bitRate / 1000.0F));
                     this.infoBuilder.append("kbps|");
                     this.infoBuilder.append(channelLayout);
                     this.trackInfo = this.infoBuilder.toString();

                     // check if we can reuse existing playback state
                     boolean reused = false;
                     // Reuse needs the same encoding, rate, channel count and both sizes. The
                     // previous decoder is closed, the new one takes over the old track and
                     // effects, and startHead is the current head, so the position starts at zero.
                     if (this.stopRequested) {
                        if (encoding == this.encoding && outputRate == this.outputSampleRate && channels == this.channels && newBufferSize == this.bufferSize && newBufferLimit == this.bufferLimit) {
                           PlaybackState previous = this.playback;
                           previous.decoder.close();
                           this.playback = new PlaybackState(decoder, previous.track, previous.settings, previous.stage, 0, previous.track.getPlaybackHeadPosition());
                           this.idle = false;
                           this.loaded = true;
                           reused = true;
                           this.stopRequested = false;
                        } else {
                           // The format differs, so the kept track is stopped and a new one is
                           // opened below.
                           this.stopPlayback(false);
                        }
                     }
                     if (reused) {
                        break;
                     }

                     // The new format is stored before the track is opened, since the retry and
                     // the buffer setup below read these fields.
                     this.outputSampleRate = outputRate;
                     this.channels = channels;
                     this.bytesPerSample = bytesPerSample;
                     this.channelMask = channelMask;
                     this.encoding = encoding;
                     this.bufferSize = newBufferSize;
                     this.bufferLimit = newBufferLimit;

                     AudioTrack newTrack;
                     try {
                        newTrack = AudioEffects.openTrack(this.outputSampleRate, this.channelMask, this.encoding, this.bufferSize, this.audioSession);
                     } catch (Exception e) {
                        Log.e("SoundPackService", "Failed to init audio track: ", e);
                        newTrack = null;
                     }

                     if (newTrack == null || newTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
                        Log.e("SoundPackService", "Failed to init audiotrack - state uninitialized: " +
                                "samplerate=" + this.outputSampleRate +
                                ", channelconfig=" + this.channelMask +
                                ", encoding=" + this.encoding +
                                ", buffersize=" + this.bufferSize +
                                ", session=" + this.audioSession.toString());
                        // A failed 16-bit track ends the open; a failed float track is retried
                        // once in 16-bit.
                        if (!this.float32Output) {
                           decoder.close();
                           if (newTrack != null) {
                              AudioEffects.releaseTrack(newTrack);
                           }
                           this.loaded = false;
                           this.playback = null;
                           break;
                        }

                        // retry with 16-bit output
                        Log.e("SoundPackService", "Disabling 32-bit output");
                        if (newTrack != null) {
                           AudioEffects.releaseTrack(newTrack);
                           newTrack = null;
                        }
                        // float32Output stays off for later opens too; the sizes are worked out
                        // again with 2 bytes per sample, as above.
                        this.float32Output = false;
                        decoder.setSampleFormat("s16");
                        int retryMinBufferSize = AudioTrack.getMinBufferSize(outputRate, channelMask, AudioFormat.ENCODING_PCM_16BIT);
                        if (retryMinBufferSize == AudioTrack.ERROR || retryMinBufferSize == AudioTrack.ERROR_BAD_VALUE) {
                           Log.e("SoundPackService", "Failed to get mininum buffer size: sampleRate="
                                   + outputRate + ", num channels=" + channels
                                   + ", sampleFormat=s16");
                           decoder.close();
                           if (newTrack != null) {
                              AudioEffects.releaseTrack(newTrack);
                           }
                           this.loaded = false;
                           this.playback = null;
                           break;
                        }

                        int retryChunkBytes = channels * 2 * framesPerChunk;
                        int retryBufferSize = this.bufferMultiplier * retryChunkBytes;
                        if (retryBufferSize < retryMinBufferSize) {
                           retryBufferSize = retryMinBufferSize;
                        }
                        int retryBufferLimit = retryChunkBytes * 3;
                        if (retryBufferSize <= retryBufferLimit) {
                           retryBufferLimit = retryBufferSize;
                        }
                        if (retryBufferLimit < retryMinBufferSize) {
                           retryBufferLimit = retryMinBufferSize;
                        }

                        this.bytesPerSample = 2;
                        this.encoding = AudioFormat.ENCODING_PCM_16BIT;
                        this.bufferSize = retryBufferSize;
                        this.bufferLimit = retryBufferLimit;
                        try {
                           newTrack = AudioEffects.openTrack(this.outputSampleRate, this.channelMask, this.encoding, this.bufferSize, this.audioSession);
                        } catch (Exception e) {
                           Log.e("SoundPackService", "Failed to init audio track: ", e);
                        }

                        if (newTrack == null || newTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
                           Log.e("SoundPackService", "Failed to init audiotrack - state uninitialized: " +
                                   "samplerate=" + this.outputSampleRate +
                                   ", channelconfig=" + this.channelMask +
                                   ", encoding=" + this.encoding +
                                   ", buffersize=" + this.bufferSize +
                                   ", session=" + this.audioSession.toString());
                           decoder.close();
                           if (newTrack != null) {
                              AudioEffects.releaseTrack(newTrack);
                           }
                           this.loaded = false;
                           this.playback = null;
                           break;
                        }
                     }

                     // Session effects get the stored settings only in the "native" modes.
                     newTrack.setStereoVolume(this.leftVolume * this.maxVolume, this.rightVolume * this.maxVolume);
                     int headPosition = newTrack.getPlaybackHeadPosition();
                     ReflectiveVirtualizer ring = AudioEffects.getVirtualizer(this.audioSession);
                     if ("native".equals(this.resamplerSettings.getResampler())) {
                        ring.setStrength(this.resamplerSettings.getQuality());
                        ring.setEnabled(this.resamplerSettings.isEnabled());
                     }
                     ReflectiveBassBoost settings = AudioEffects.getBassBoost(this.audioSession);
                     if ("native".equals(this.ditherSettings.getDitherMethod())) {
                        settings.setStrength(this.ditherSettings.getStrength());
                        settings.setEnabled(this.ditherSettings.isEnabled());
                     }

                     // settings holds this session's bass boost and stage its virtualizer,
                     // matching how the effect setters above address them.
                     this.playback = new PlaybackState(decoder, newTrack, settings, ring, 0, headPosition);
                     this.idle = false;
                     // A freshly opened track waits paused until a resume event.
                     this.paused = true;
                     this.firstFill = 0;
                     this.secondFill = 0;

                     // both halves of the double buffer hold the buffer limit plus headroom
                     int bufferLength = (this.bufferLimit + 200000) / this.bytesPerSample;
                     // The arrays only grow, and the pair of the other sample type is dropped.
                     // Example: bufferLimit 16000 in 16-bit gives (16000 + 200000) / 2 = 108000
                     // shorts per half.
                     if (this.encoding == AudioFormat.ENCODING_PCM_16BIT) {
                        if (this.shortBuffer == null || this.shortBuffer.length < bufferLength) {
                           this.shortBuffer = new short[bufferLength];
                        }
                        if (this.secondShortBuffer == null || this.secondShortBuffer.length < bufferLength) {
                           this.secondShortBuffer = new short[bufferLength];
                        }
                        this.floatBuffer = null;
                        this.secondFloatBuffer = null;
                     } else {
                        if (this.floatBuffer == null || this.floatBuffer.length < bufferLength) {
                           this.floatBuffer = new float[bufferLength];
                        }
                        if (this.secondFloatBuffer == null || this.secondFloatBuffer.length < bufferLength) {
                           this.secondFloatBuffer = new float[bufferLength];
                        }
                        this.shortBuffer = null;
                        this.secondShortBuffer = null;
                     }
                     opened = true;
                  } else {
                     opened = false;
                     decoder.close();
                  }
                  this.loaded = opened;
               }
               break;
            }
            case 6:
               // maxVolume scales the stored left and right levels.
               this.maxVolume = (Float) ev.args[0];
               if (this.playback != null) {
                  this.playback.track.setStereoVolume(this.leftVolume * this.maxVolume, this.rightVolume * this.maxVolume);
               }

               this.crossfader.setVolume(this.maxVolume);
               break;
            case 7: {
               int priority = (Integer) ev.args[0];
               if (priority != 1 && priority != 10 && priority != 5) {
                  Log.e("SoundPackService", "Bad value for priority: " + priority);
                  break;
               }
               Thread.currentThread().setPriority(priority);
               this.crossfader.setPriority(priority);
               break;
            }
            default:
               break;
            }

            ev.signal();
         }

         // position stays -1 unless a fade is set, since only the fade checks read it.
         int position = -1;
         this.pending.clear();
         incoming = null;

         try {
            // Decoding runs while a track is open and either playing or still without data, so a
            // paused track is filled once ahead of time.
            if (!this.idle && (!this.paused || this.firstFill == 0)) {
               if (this.fadeOutDuration > 0 || this.fadeInDuration > 0) {
                  position = this.getPosition();
               }

               // near the end of the track, hand the rest over to the crossfader
               if (!this.paused && this.fadeOutDuration > 0 && this.duration - position < this.fadeOutDuration) {
                  // Example: duration 200000, position 195000, fade-out 8000: 5000 ms remain,
                  // below 8000, so the Crossfader fades the last 5000 ms. The listener is told at
                  // the start of the fade, not at its end.
                  this.fadeDuration = (int) (this.duration - position);
                  if (this.fadeDuration > 0) {
                     this.notifyStateChanged(false);
                     this.crossfader.release();
                     this.audioSession = AudioEffects.nextSession(this.audioSession);
                     this.crossfader.start(this.playback.decoder, this.playback.track, this.shortBuffer, this.floatBuffer, this.firstFill, this.playback.settings, this.playback.stage, this.bufferLimit, this.outputSampleRate, this.channels, this.encoding, this.bytesPerSample, position, this.paused, this.buffered, this.fadeDuration);
                     this.firstFill = 0;
                     this.secondFill = 0;
                     this.idle = true;
                     this.playback = null;
                     this.writtenFrames = 0;
                     this.pollOffset = 0;
                     continue;
                  }

                  // No time is left to fade, so any earlier fade is released and the buffers are
                  // flushed as at a normal end.
                  this.crossfader.release();
                  this.checkFinish();
                  continue;
               }

               // A waiting second half must go out before anything else is decoded.
               if (this.secondFill > 0) {
                  this.drainBuffers();
                  continue;
               }

               // Decoding appends at firstFill until the half is full; a negative count stops
               // reading, and a short half is then handled as the end of data.
               while (this.firstFill < this.bufferLimit) {
                  int decoded;
                  if (this.encoding == AudioFormat.ENCODING_PCM_16BIT) {
                     decoded = this.playback.decoder.readShort(this.shortBuffer, this.firstFill / this.bytesPerSample, this.bufferLimit);
                  } else {
                     decoded = this.playback.decoder.readFloat(this.floatBuffer, this.firstFill / this.bytesPerSample, this.bufferLimit);
                  }
                  if (decoded < 0) {
                     break;
                  }
                  this.firstFill += decoded;
               }

               // A short first half while playing means the data has ended; while paused, the loop
               // waits for an event instead.
               if (this.firstFill < this.bufferLimit) {
                  if (!this.paused) {
                     this.checkFinish();
                     continue;
                  }
               } else {
                  // The first full half after an open is written at once, without waiting for the
                  // second.
                  if (this.preparing) {
                     this.preparing = false;
                     this.drainBuffers();
                     continue;
                  }

                  // With the first half full, the second is filled too, so writes can alternate;
                  // it is written only once full, unless the data ends while playing.
                  while (this.secondFill < this.bufferLimit) {
                     int decoded;
                     if (this.encoding == AudioFormat.ENCODING_PCM_16BIT) {
                        decoded = this.playback.decoder.readShort(this.secondShortBuffer, this.secondFill / this.bytesPerSample, this.bufferLimit);
                     } else {
                        decoded = this.playback.decoder.readFloat(this.secondFloatBuffer, this.secondFill / this.bytesPerSample, this.bufferLimit);
                     }
                     if (decoded < 0) {
                        break;
                     }
                     this.secondFill += decoded;
                  }

                  if (this.secondFill >= this.bufferLimit) {
                     this.drainBuffers();
                     continue;
                  }

                  if (!this.paused) {
                     this.checkFinish();
                     continue;
                  }
               }

               // Reached only while paused with data ready: block until an event arrives.
               incoming = this.eventQueue.take();
            } else {
               // A shutdown handled in this pass ends the loop here.
               if (this.terminated) {
                  continue;
               }

               // all data is written: wait until the track has played it out
               if (this.idle && !this.paused && this.writtenFrames > 0) {
                  // remaining is the unplayed time in milliseconds, (writtenFrames - (head -
                  // startHead)) * 1000 / rate. Example at 48000 Hz: 96000 frames written and 72000
                  // played gives 500, so the loop polls for 50 ms and checks again. Once it drops
                  // below 500, or is no lower than the last value seen, the end is reported.
                  int remaining = (int) ((this.writtenFrames - this.playback.track.getPlaybackHeadPosition() + this.playback.startHead) * 1000L / this.outputSampleRate);
                  if (remaining >= 500 && (this.pollOffset <= 0 || remaining < this.pollOffset)) {
                     this.pollOffset = remaining;
                     incoming = this.eventQueue.poll(50L, TimeUnit.MILLISECONDS);
                     continue;
                  }

                  this.writtenFrames = 0;
                  this.pollOffset = 0;
                  this.notifyStateChanged(false);
                  continue;
               }

               // Idle, or paused with data ready: wait for the next event.
               incoming = this.eventQueue.take();
            }
         } catch (InterruptedException e) {
            // An interrupt only cuts the wait short, and the loop goes on.
            incoming = null;
         }
      }

   }

}
