/*
 * Plays tracks through one of three back ends and moves between them: two alternating MediaPlayer
 * slots for gapless hand-off, an AudioEngine sound pack, or a Cast receiver driven through
 * CastPlaybackController. In most public methods the flags casting, useSoundPack and preparing
 * choose the branch. preparing sends a stream opened with setDataSourceAsync to a MediaPlayer slot
 * even in sound pack mode. currentIndex names the active slot, and the other slot holds the next
 * track, whose readiness is kept in nextPrepared[currentIndex]. startCast releases local playback
 * and serves local files to the receiver over HTTP; stopCast rebuilds local playback and reopens
 * the current track at the saved position.
 */
package com.lorvirel.playerprp;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Message;
import android.os.PowerManager;
import android.text.format.Formatter;
import android.util.Log;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.lorvirel.playerprp.artwork.AlbumArtHelper;
import com.lorvirel.playerprp.artwork.ArtworkHelper2;
import com.lorvirel.playerprp.artwork.MediaArtUtils;
import com.lorvirel.playerprp.albumart.AlbumArtHandler;
import com.lorvirel.playerprp.equalizer.AudioEffectSession;
import com.lorvirel.playerprp.equalizer.AudioEffectsManager;
import com.lorvirel.playerprp.soundpack.AudioEngine;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

final class CastAwarePlayer {

    final MediaPlaybackService service;
    private final MediaPlayer.OnPreparedListener preparedListener;
    final MediaPlayer.OnCompletionListener completionListener;
    private final MediaPlayer.OnErrorListener errorListener;
    /**
     * Fixed at construction; it picks the engine over MediaPlayer for every local synchronous
     * open.
     */
    private final boolean useSoundPack;
    /**
     * Active slot, 0 or 1, into dataSources, nextPrepared and players; the other slot holds the
     * next track.
     */
    private int currentIndex;
    /**
     * Path for each slot. After setNextDataSource, the non-current slot holds the queued next
     * path, which setDataSource compares to decide whether it can swap slots instead of reopening.
     */
    private final String[] dataSources;
    /**
     * Indexed by the current slot, not the next one: nextPrepared[currentIndex] true means the
     * other slot's track is ready. Locally that means prepared and linked; in cast or sound pack
     * mode the path is only recorded.
     */
    private final boolean[] nextPrepared;
    /**
     * False after stop or a failed open; CompletionListener posts message 1 only while it is true.
     */
    volatile boolean initialized;
    /**
     * Set by CompletionListener when a MediaPlayer finishes; start then posts a handler message
     * instead of resuming, and seek reloads a finished cast item.
     */
    volatile boolean completed;
    /**
     * Either slot may be null: only the current one is created up front, sound pack opens release
     * it, and release clears both.
     */
    final MediaPlayer players[];
    private AudioEngine soundPackPlayer;
    /**
     * Balance levels stored by setVolume, multiplied by masterVolume whenever they are applied.
     */
    private float volumeLeft;
    private float volumeRight;
    /**
     * True while a stream opened by setDataSourceAsync is playing. The MediaPlayer branches are then
     * used even when useSoundPack is set. setDataSource clears it.
     */
    private boolean preparing;
    /**
     * Multiplier applied on top of the balance levels; see setMasterVolume.
     */
    private float masterVolume;
    /**
     * Set only at the end of a successful startCast and cleared in stopCast; while it is true,
     * commands go to castCallback and the local players stay released.
     */
    private boolean casting;
    private boolean gaplessEnabled;
    private float playbackSpeed;
    private float playbackPitch;
    private short equalizerPreset;
    /**
     * HTTP server on hostAddress:port that hands local files and artwork to the receiver; it
     * exists only from startCast until stopCast or release.
     */
    private AlbumArtHandler server;
    private String hostAddress;
    private int port;
    private CastPlaybackController castCallback;
    RemoteMediaClient remoteMediaClient;
    /**
     * Last known position, set by seek, savePosition and CompletionListener, and used by startCast
     * and stopCast as the resume point.
     */
    volatile long position;

    public  CastAwarePlayer(MediaPlaybackService service, boolean useSoundPack) {
        this.service = service;
        completionListener = new CompletionListener(this);
        preparedListener = new PreparedListener(this);
        errorListener = new PlaybackErrorListener(this);
        this.useSoundPack = useSoundPack;
        this.currentIndex = 0;
        this.dataSources = new String[2];
        this.nextPrepared = new boolean[2];
        this.players = new MediaPlayer[2];
        this.masterVolume = 1.0f;
        // Settings are read before initPlayer, which uses gaplessEnabled for the engine's limiter.
        this.gaplessEnabled = service.settings.isUseGapless();
        this.playbackSpeed = service.settings.getAudioSpeed();
        this.playbackPitch = service.settings.getAudioPitch();
        this.equalizerPreset = (short) service.settings.getReverbLevel();

        // Must come before setVolume, which calls into soundPackPlayer in sound pack mode.
        initPlayer();
        // The channel levels the balance dialog stored (1.0 each until it is used).
        setVolume(service.settings.getAudioBalanceLeft(), service.settings.getAudioBalanceRight());
    }

    /**
     * Builds the receiver's description of a track. Local paths become URLs on the server at
     * hostAddress:port, which serves only the paths shared here, so startCast must set those
     * first. cursor may be null, and every column read then falls back to null.
     */
    private MediaInfo buildMediaInfo(String path, Cursor cursor) {
        MediaMetadata metadata = new MediaMetadata(3);
        // MediaStore URIs are never shortened to a file name and never get artwork looked up.
        boolean isMediaStore = path.startsWith("content://media/");
        String displayName;

        // Column 3 serves as the title; a null cursor or a null value falls back to the path
        // below.
        if (cursor != null) {
            displayName = cursor.getString(3);
        } else {
            displayName = null;
        }
        if (displayName == null) {
            // Example: "/sdcard/Music/a.mp3" becomes "a.mp3", while a path with no separator is
            // kept whole.
            if (!isMediaStore) {
                displayName = path;
                int lastSeparator = path.lastIndexOf(File.separator);
                if (lastSeparator != -1) {
                    displayName = path.substring(lastSeparator + 1);
                }
            } else {
                displayName = path;
            }
        }
        metadata.putString("com.google.android.gms.cast.metadata.TITLE", displayName);
        String artistName;
        if (cursor != null) {
            artistName = cursor.getString(1);
        } else {
            artistName = null;
        }
        // The display helpers get the raw value, possibly null, and the one result is used as both
        // artist and album artist.
        artistName = MusicUtils.getArtistDisplayName(service, artistName);
        metadata.putString("com.google.android.gms.cast.metadata.ARTIST", artistName);
        metadata.putString("com.google.android.gms.cast.metadata.ALBUM_ARTIST", artistName);
        String album;
        if (cursor != null) {
            album = cursor.getString(2);
        } else {
            album = null;
        }
        metadata.putString("com.google.android.gms.cast.metadata.ALBUM_TITLE",
                MusicUtils.getAlbumDisplayName(service, album));
        // Artwork is attached only when the session extras ask for it.
        if (service.sessionExtras.getBoolean("com.lorvirel.playerprp.CAST_VIDEO")) {
            WebImage albumArt = null;
            if (!isMediaStore) {
                long audioId;
                if (cursor != null) {
                    audioId = cursor.getLong(6);
                } else {
                    audioId = -1;
                }
                // A null cursor gives -1, so artwork lookup needs a cursor row with a non-negative
                // id in column 6.
                if (audioId >= 0) {
                    File artworkFile = null;
                    byte[] song = null;
                    // Embedded art is tried first only when the setting prefers it. It is written
                    // to a temp file because the server serves files by path.
                    if (service.settings.isPreferEmbedded()) {
                        song = MediaArtUtils.extractEmbeddedPicture(path);
                    }
                    if (song != null) {
                        InputStream artworkStream = new ByteArrayInputStream(song);
                        artworkFile = ArtworkHelper2.saveStreamToTempFile(artworkStream);
                    }
                    if (artworkFile == null) {
                        // Fallback when there is no embedded picture or it could not be saved.
                        artworkFile = AlbumArtHelper.findAlbumArtFile(service, path, null,
                                album, audioId);
                    }
                    if (artworkFile != null) {
                        try {
                            // The absolute path is URL-encoded into a single segment after
                            // /album/, and server.share registers it so the server will hand it
                            // out.
                            String encodedPath = "http://" + hostAddress + ":" + port +
                                    "/album/" + URLEncoder.encode(artworkFile.getAbsolutePath(),
                                        "utf-8");
                            Uri imageUri = new Uri.Builder().encodedPath(encodedPath).build();
                            albumArt = new WebImage(imageUri);
                            server.share(artworkFile.getAbsolutePath());
                        } catch (UnsupportedEncodingException e) {
                            Log.e("MediaPlaybackService", "Failed to encode URL: " +
                                    artworkFile.getAbsolutePath());
                        }
                    }
                }
            }
            // The placeholder image is requested by name and is not passed to share.
            if (albumArt == null) {
                String encodedPath = "http://" + hostAddress + ":" + port + "/album/" +
                        "albumart_unknown";
                Uri imageUri = new Uri.Builder().encodedPath(encodedPath).build();
                albumArt = new WebImage(imageUri);
            }
            metadata.addImage(albumArt);
        }

        String codec;
        String encodedPath = path;
        String contentType;

        if (cursor != null) {
            codec = cursor.getString(5);
        } else {
            codec = null;
        }
        // Column 5 becomes the content type; without it, audio/mpeg is assumed.
        if (codec == null) {
            contentType = "audio/mpeg";
        } else {
            contentType = codec;
        }
        if (!path.startsWith("http://") && !path.startsWith("https://")) {
            try {
                encodedPath = "http://" + hostAddress + ":" + port + "/file/" +
                        contentType + "/" + URLEncoder.encode(path, "utf-8");
                server.share(path);
            } catch (
                    UnsupportedEncodingException e) {
                // If encoding fails, encodedPath stays the raw local path and nothing is shared.
                Log.e("MediaPlaybackService",
                        "Failed to encode URL: " + path);
            }
        }
        // The buffered stream type marks the item as finite content rather than a live stream.
        return new MediaInfo.Builder(encodedPath)
                .setContentType(contentType)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setMetadata(metadata)
                .build();
    }

    /**
     * Applies speed and pitch together on API 23 and newer. The fail fallback mode makes values
     * the device cannot render fail instead of falling back. Any exception from setPlaybackParams
     * is only logged, so callers never see it.
     */
    @TargetApi (Build.VERSION_CODES.M)
    private static void setPlaybackParams(MediaPlayer player, float playbackSpeed,
                                          float playbackPitch) {
        PlaybackParams params = new PlaybackParams();
        params.setSpeed(playbackSpeed);
        params.setPitch(playbackPitch);
        params.setAudioFallbackMode(PlaybackParams.AUDIO_FALLBACK_MODE_FAIL);
        try {
            player.setPlaybackParams(params);
        } catch (Exception e) {
            Log.e("MediaPlaybackService", "Failed to setPlaybackParams:", e);
        }
    }

    /**
     * Creates the back end for the current mode: either the sound pack engine configured from
     * settings, or a MediaPlayer in the current slot only. It is called from the constructor and
     * from stopCast.
     */
    private void initPlayer() {
        if (useSoundPack) {
            soundPackPlayer = new AudioEngine();
            soundPackPlayer.setStateListener(new EngineCallback(this));
            soundPackPlayer.setVirtualizerStrength(service.settings.getSoundPackVirtualizerStrength());
            soundPackPlayer.setResampler(service.settings.getResampler());
            // A fade-out of -1 disables it. That happens when fade-out is off, or when it is
            // restricted and shuffle is off.
            if (!service.settings.isAutoCfade() || (service.settings.isAutoCfadeShuffle() && service.shuffleMode == 0)) {
                soundPackPlayer.setFadeOut(-1);
            } else {
                soundPackPlayer.setFadeOut(service.settings.getAutoCfadeTime());
            }
            // -1 likewise disables fade-in.
            if (service.settings.isManualCfade()) {
                soundPackPlayer.setFadeIn(service.settings.getManualCfadeTime());
            } else {
                soundPackPlayer.setFadeIn(-1);
            }
            soundPackPlayer.setLimiter(gaplessEnabled);
            // Replay gain goes through applyReplayGain, which skips the engine while casting is
            // set.
            applyReplayGain();
            soundPackPlayer.setChannels(service.settings.getDspPackAudioPriority());
            soundPackPlayer.setLimiterEnabled(service.settings.isUseLimiter());
            soundPackPlayer.setBassBoost(service.settings.getSoundPackBassBoost());
            soundPackPlayer.setVirtualizer(service.settings.getSoundPackVirtualizer());
            soundPackPlayer.setDither(service.settings.isSoundPackDitherEnabled());
            soundPackPlayer.setLowEndEqualizer(service.settings.isEffectEqLowend());
        } else {
            players[currentIndex] = new MediaPlayer();
            // The partial wake lock keeps the CPU running during playback with the screen off.
            players[currentIndex].setWakeMode(service, PowerManager.PARTIAL_WAKE_LOCK);
        }
    }

    /** The sound pack engine takes the replay gain settings anew (message 3, after they change). */
    public final void applyReplayGain() {
        if (useSoundPack && !casting) {
            soundPackPlayer.setReplayGain(service.settings.isRg(),
                    service.settings.getRgSourceType(), service.settings.isRgClipping(),
                    service.settings.getRgPreamp(), service.settings.getRgDg());
        }
    }

    /**
     * Seeks on whichever back end is active and records the result in position. In sound pack mode
     * the stored and returned value is the position the engine reports back.
     */
    public final long seek(long whereto) {
        if (casting) {
            // After the receiver's item has completed, the item is loaded again with autoplay off
            // and whereto as its start position, instead of sending a plain seek command.
            if (!completed) {
                castCallback.sendCommand(4, new Object[]{whereto});
            } else {
                MediaInfo mediaInfo = buildMediaInfo(dataSources[currentIndex], service.trackCursor);
                MediaQueueItem queueItem = new MediaQueueItem.Builder(mediaInfo)
                        .setAutoplay(false)
                        .build();
                castCallback.sendCommand(1, new Object[]{
                        new MediaQueueItem[]{queueItem},
                        0,
                        0,
                        whereto,
                        null});
                completed = false;
            }
        } else if (!useSoundPack || preparing) {
            // MediaPlayer takes an int offset, so the long is narrowed. Clearing completed lets
            // start resume rather than post a message.
            players[currentIndex].seekTo((int)whereto);
            completed = false;
        } else {
            whereto = soundPackPlayer.seek(whereto);
        }
        position = whereto;
        return position;
    }

    public final AudioEngine getSoundPackPlayer() {
        return soundPackPlayer;
    }

    /**
     * Each channel gets balance times master. Example: left 0.5, right 1.0 and master 0.8 give 0.4
     * and 0.8 on both slots. The receiver gets only the master value, and the engine gets it as
     * preamp because setVolume already passed it the balance levels.
     */
    public final void setMasterVolume(float newMasterVolume) {
        masterVolume = newMasterVolume;
        float leftVolume = volumeLeft * masterVolume;
        float rightVolume = volumeRight * masterVolume;
        if (players[0] != null) {
            players[0].setVolume(leftVolume, rightVolume);
        }
        if (players[1] != null) {
            players[1].setVolume(leftVolume, rightVolume);
        }
        if (casting) {
            castCallback.sendCommand(5, new Object[]{newMasterVolume});
        } else if (useSoundPack && !preparing) {
            soundPackPlayer.setPreamp(newMasterVolume);
        }
    }

    /**
     * Stores the balance and reapplies the master volume, so both MediaPlayer slots get the new
     * product.
     */
    public final void setVolume(float left, float right) {
        volumeLeft = left;
        volumeRight = right;
        if (useSoundPack && !casting) {
            soundPackPlayer.setStereoLevels(left, right);
        }
        setMasterVolume(masterVolume);
    }

    /**
     * Like the setSoundPack methods below, this reaches only the engine and does nothing while
     * casting or outside sound pack mode.
     */
    public final void setEffectMode(int effectMode) {
        if (useSoundPack && !casting) {
            soundPackPlayer.setPlaybackRate(effectMode);
        }
    }

    /**
     * Opens a track without blocking. On a receiver it loads a queue item; locally it uses
     * prepareAsync, and PreparedListener reports when preparation ends. Clearing nextPrepared for
     * this slot drops any gapless link.
     */
    public final void setDataSourceAsync(String path) {
        dataSources[currentIndex] = path;
        nextPrepared[currentIndex] = false;
        if (casting) {
            // No cursor is passed, so the receiver's metadata comes from the path alone.
            MediaInfo mediaInfo = buildMediaInfo(path, null);
            MediaQueueItem queueItem = new MediaQueueItem.Builder(mediaInfo)
                    .setAutoplay(false)
                    .build();
            castCallback.sendCommand(1, new Object[]{
                    new MediaQueueItem[]{queueItem},
                    0,
                    0,
                    0L,
                    null});
            position = 0;
            // No local preparation happens here, so the async-open notice is sent at once.
            service.notifyChange("com.lorvirel.playerprp.asyncopencomplete");
        } else {
            // Set before anything can fail, so seek, start, pause and the getters use the
            // MediaPlayer slot even in sound pack mode.
            preparing = true;
            // The slot can be null after sound pack mode released it or after release.
            if (players[currentIndex] == null) {
                players[currentIndex] = new MediaPlayer();
                players[currentIndex].setWakeMode(service, PowerManager.PARTIAL_WAKE_LOCK);
            }
            try {
                // reset returns a reused player to the idle state that setDataSource requires.
                players[currentIndex].reset();
                players[currentIndex].setDataSource(path);
                players[currentIndex].setAudioStreamType(AudioManager.STREAM_MUSIC);
                players[currentIndex].setOnPreparedListener(preparedListener);
                players[currentIndex].prepareAsync();
            } catch (Exception e) {
                // A stream that cannot be opened fails as one that cannot be prepared does.
                errorListener.onError(players[currentIndex], MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                // initialized and completed keep their old values when the open fails.
                return;
            }
            // Reached only when the open is under way, because a failed open returns above.
            players[currentIndex].setOnCompletionListener(completionListener);
            players[currentIndex].setOnErrorListener(errorListener);
        }
        // Stays zero until PreparedListener stores the real length; CompletionListener ignores a
        // zero length.
        service.trackDuration = 0;
        initialized = true;
        completed = false;
    }

    /**
     * Opens a track synchronously. If the other slot already holds this path as a prepared next
     * track, the slots swap. In local MediaPlayer mode after completion the swap is all that is
     * needed, because the linked player has already taken over. Otherwise the active back end
     * loads the track into the current slot.
     */
    public final void setDataSource(String path, long mediaId, Cursor cursor) {
        Log.i("MediaPlaybackService", "setDataSource: " + path);
        // A synchronous open ends the stream state that setDataSourceAsync set.
        preparing = false;
        // Swap check. Example: slot 0 is current with A, and slot 1 holds a prepared B;
        // setDataSource(B) makes slot 1 current and clears its flag.
        if (nextPrepared[currentIndex]) {
            int nextIndex;
            if(currentIndex == 0) {
                nextIndex = 1;
            } else {
                nextIndex = 0;
            }
            if (path.equals(dataSources[nextIndex])) {
                currentIndex = nextIndex;
                nextPrepared[currentIndex] = false;
                // In cast or sound pack mode, or before completion, the swapped slot is still
                // reopened below.
                if (!casting && !useSoundPack && completed) {
                    initialized = true;
                    completed = false;
                    return;
                }
            }
        }
        dataSources[currentIndex] = path;
        nextPrepared[currentIndex] = false;
        // The receiver loads the item paused; start sends the play command later.
        if (casting) {
            MediaInfo mediaInfo = buildMediaInfo(dataSources[currentIndex], cursor);
            MediaQueueItem queueItem = new MediaQueueItem.Builder(mediaInfo)
                    .setAutoplay(false)
                    .build();
            castCallback.sendCommand(1, new Object[]{
                    new MediaQueueItem[]{queueItem},
                    0,
                    0,
                    0L,
                    null});
            initialized = true;
            completed = false;
        } else if (useSoundPack) {
            // A MediaPlayer left over from an async stream is released, because the engine opens
            // the file itself.
            if (players[currentIndex] != null) {
                players[currentIndex].release();
                players[currentIndex] = null;
            }
            // initialized reports whether the engine could open the file; completed is not touched
            // on this path.
            initialized = soundPackPlayer.open(path, mediaId);
        } else {
            try {
                players[currentIndex].reset();
                // Clears a listener left by setDataSourceAsync, so a reused slot does not announce an
                // async open.
                players[currentIndex].setOnPreparedListener(null);
                if (path.startsWith("content://")) {
                    players[currentIndex].setDataSource(service, Uri.parse(path));
                } else {
                    players[currentIndex].setDataSource(path);
                }
                players[currentIndex].setAudioStreamType(AudioManager.STREAM_MUSIC);
                // The shared reverb is attached with the stored strength before prepare, so it is
                // in place when playback begins.
                AudioEffectSession effect = AudioEffectsManager.getReverb();
                if (effect != null) {
                    effect.attach(players[currentIndex]);
                    effect.attachWithStrength(players[currentIndex], equalizerPreset);
                }
                // prepare blocks the calling thread until the source is ready or fails.
                players[currentIndex].prepare();
            } catch (Exception e) {
                Log.e("MediaPlaybackService",
                        "Failed to prepare the media player - " + path + ": ", e);
                initialized = false;
                return;
            }
            players[currentIndex].setOnCompletionListener(completionListener);
            players[currentIndex].setOnErrorListener(errorListener);
            initialized = true;
            completed = false;
        }
    }

    /**
     * Stops the active back end and the playback monitor, and marks the player uninitialized. On
     * MediaPlayer the slot is reset, so a new open is needed before start. The cast branch sends
     * the same command as pause.
     */
    public final void stop(boolean compressOutput) {
        Log.i("MediaPlaybackService", "stop: mIsInitialized=" + initialized + ", end=" + compressOutput);
        if (casting) {
            castCallback.sendCommand(3, null);
        } else if (!useSoundPack || preparing) {
            players[currentIndex].reset();
        } else {
            soundPackPlayer.setMonoOutput(compressOutput);
        }
        initialized = false;
        service.playbackMonitor.stop();
    }

    /**
     * Like the other setSoundPack methods, this reaches only the engine and does nothing while
     * casting or outside sound pack mode.
     */
    public final void setSoundPackLevel(float gain) {
        if (useSoundPack && !casting) {
            soundPackPlayer.setVolume(gain);
        }
    }

    public final void setSoundPackMode(int mode) {
        if (useSoundPack && !casting) {
            soundPackPlayer.setPreampLevel(mode);
        }
    }

    /**
     * Queues path as the next track in the other slot. Cast and sound pack modes only record it
     * and set the flag. Locally, with gapless on and API 16 or newer, the other slot is prepared
     * synchronously and linked with setNextMediaPlayer, so it starts when the current one ends; a
     * null path removes the link.
     */
    public final void setNextDataSource(String path) {
        Log.i("MediaPlaybackService", "setNextDataSource: " + path);
        int nextIndex;
        if (currentIndex == 0) {
            nextIndex = 1;
        } else {
            nextIndex = 0;
        }
        // Kept so that queueing the same path again skips preparing it a second time when it is
        // already ready.
        String previousDataSource = dataSources[nextIndex];
        dataSources[nextIndex] = path;
        if (casting) {
            if (path == null) {
                nextPrepared[currentIndex] = false;
            } else {
                nextPrepared[currentIndex] = true;
            }
        } else if (useSoundPack) {
            if (path == null) {
                nextPrepared[currentIndex] = false;
            } else {
                nextPrepared[currentIndex] = true;
            }
        } else {
            // With gapless off or below API 16 only the path is recorded, and the flag keeps its
            // old value.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && gaplessEnabled) {
                if (players[nextIndex] == null) {
                    players[nextIndex] = new MediaPlayer();
                    players[nextIndex].setWakeMode(service, PowerManager.PARTIAL_WAKE_LOCK);
                    // The next player joins the current audio session so session-wide effects
                    // carry over; creating it requires players[currentIndex] to exist.
                    players[nextIndex].setAudioSessionId(players[currentIndex].getAudioSessionId());
                    players[nextIndex].setVolume(masterVolume * volumeLeft, masterVolume * volumeRight);
                }
                if (path == null) {
                    nextPrepared[currentIndex] = false;
                    try {
                        players[currentIndex].setNextMediaPlayer(null);
                    } catch (Exception e) {
                        Log.e("MediaPlaybackService",
                                "Failed to set the next media player to null, setNextDataSource: ", e);
                    }
                } else if (!nextPrepared[currentIndex] || !path.equals(previousDataSource)) {
                    // Example: queueing B twice in a row prepares it once; a different path, or an
                    // earlier failure that cleared the flag, prepares again.
                    try {
                        players[nextIndex].reset();
                        players[nextIndex].setOnPreparedListener(null);
                        if (path.startsWith("content://")) {
                            players[nextIndex].setDataSource(service, Uri.parse(path));
                        } else {
                            players[nextIndex].setDataSource(path);
                        }
                        players[nextIndex].setAudioStreamType(AudioManager.STREAM_MUSIC);
                        AudioEffectSession effect = AudioEffectsManager.getReverb();
                        if (effect != null) {
                            effect.attach(players[nextIndex]);
                            effect.attachWithStrength(players[nextIndex], equalizerPreset);
                        }
                        players[nextIndex].prepare();
                    } catch (Exception e) {
                        Log.e("MediaPlaybackService",
                                "Failed to prepare the next media player - " + path + ": ", e);
                        // After a failed prepare there is no link, but the path stays recorded in
                        // dataSources.
                        nextPrepared[currentIndex] = false;
                        return;
                    }
                    players[nextIndex].setOnCompletionListener(completionListener);
                    players[nextIndex].setOnErrorListener(errorListener);
                    // The flag is set before linking and cleared again if setNextMediaPlayer
                    // throws, so it stays true only when the link holds.
                    nextPrepared[currentIndex] = true;
                    try {
                        players[currentIndex].setNextMediaPlayer(players[nextIndex]);
                    } catch (Exception e) {
                        Log.e("MediaPlaybackService",
                                "Failed to set the next media player - " + path + ": ", e);
                        nextPrepared[currentIndex] = false;
                        players[nextIndex].reset();
                    }
                }
            }
        }
    }

    public final void setSoundPackCrossfade(boolean crossfade) {
        if (useSoundPack && !casting) {
            soundPackPlayer.setEffectsEnabled(crossfade);
        }
    }

    public final boolean isInitialized() {
        return initialized;
    }

    /**
     * Starts or resumes the active back end. After completion on the receiver or a MediaPlayer, it
     * posts message 1 with obj true to the service handler instead of restarting the finished
     * item. Outside an async stream, sound pack mode calls the engine without checking completed.
     * The playback monitor starts only when it is enabled in settings.
     */
    public final void start() {
        Log.i("MediaPlaybackService", "Start called: mIsInitialized=" + initialized);
        if (casting) {
            if (!completed) {
                castCallback.sendCommand(2, null);
            } else {
                Message goToMessage = service.playerHandler.obtainMessage(1);
                goToMessage.obj = true;
                service.playerHandler.sendMessage(goToMessage);
            }
        } else if (!useSoundPack || preparing) {
            if (!completed) {
                // Speed and pitch are applied here because setPlaybackSpeed and setPlaybackPitch
                // skip a player that is not playing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    setPlaybackParams(players[currentIndex], playbackSpeed, playbackPitch);
                }
                players[currentIndex].start();
            } else {
                Message goToMessage = service.playerHandler.obtainMessage(1);
                goToMessage.obj = true;
                service.playerHandler.sendMessage(goToMessage);
            }
        } else {
            soundPackPlayer.startPlayback();
        }
        if (service.settings.isPlaybackMonitorEnabled()) {
            service.playbackMonitor.start();
        }
    }

    public final void setSoundPackGain(float balance) {
        if (useSoundPack && !casting) {
            soundPackPlayer.setBalance(balance);
        }
    }

    public final void setSoundPackFadeOut(int duration) {
        if (useSoundPack && !casting) {
            soundPackPlayer.setFadeOut(duration);
        }
    }

    public final void setSoundPackSource(String sampleFormat) {
        if (useSoundPack && !casting) {
            soundPackPlayer.setSampleFormat(sampleFormat);
        }
    }

    public final void setSoundPackOption(boolean enabled) {
        if (useSoundPack && !casting) {
            soundPackPlayer.setCompressor(enabled);
        }
    }

    /**
     * Tears down every back end: stop first, then the cast session and server if casting, then the
     * engine and both MediaPlayer slots, leaving the engine and every slot null.
     */
    public final void release() {
        stop(true);
        if (casting) {
            server.stop();
            server = null;
            // The callback is unregistered before the references are dropped, so it no longer gets
            // updates from the client.
            remoteMediaClient.unregisterCallback(castCallback);
            castCallback.clearPending();
            castCallback = null;
            remoteMediaClient = null;
        }
        if (useSoundPack && soundPackPlayer != null) {
            soundPackPlayer.close();
            soundPackPlayer = null;
        }
        if (players[0] != null) {
            players[0].release();
            players[0] = null;
        }
        if (players[1] != null) {
            players[1].release();
            players[1] = null;
        }
    }

    /**
     * Stores the speed for later start calls and pushes it to the receiver or to a playing
     * MediaPlayer; sound pack mode only stores it.
     */
    public final void setPlaybackSpeed(float speed) {
        playbackSpeed = speed;
        if (casting) {
            castCallback.sendCommand(6, new Object[]{speed});
        } else if (!useSoundPack) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Applied only while playing, because a nonzero speed on a paused MediaPlayer
                // starts it. Otherwise start applies the stored values later.
                if (players[currentIndex] != null && initialized && players[currentIndex].isPlaying()) {
                    setPlaybackParams(players[currentIndex], playbackSpeed, playbackPitch);
                }
            }
        }
    }

    public final void setSoundPackFadeIn(int time) {
        if (useSoundPack && !casting) {
            soundPackPlayer.setFadeIn(time);
        }
    }

    public final void setSoundPackPath(String channel) {
        if (useSoundPack && !casting) {
            soundPackPlayer.setChannelLayout(channel);
        }
    }

    public final void setSoundPackMono(boolean enabled) {
        if (useSoundPack && !casting) {
            soundPackPlayer.setMono(enabled);
        }
    }

    /**
     * Pauses the active back end and stops the playback monitor; unlike stop, it leaves
     * initialized as it was.
     */
    public final void pause() {
        Log.i("MediaPlaybackService", "pause: mIsInitialized=" + initialized);
        if (casting) {
            castCallback.sendCommand(3, null);
        } else if (useSoundPack && !preparing) {
            soundPackPlayer.prepare();
        } else {
            players[currentIndex].pause();
        }
        service.playbackMonitor.stop();
    }

    /**
     * Stores the pitch; only a playing local MediaPlayer gets it now, and the receiver is never
     * sent it.
     */
    public final void setPlaybackPitch(float pitch) {
        playbackPitch = pitch;
        if (!casting && !useSoundPack) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (players[currentIndex] != null && initialized && players[currentIndex].isPlaying()) {
                    setPlaybackParams(players[currentIndex], playbackSpeed, playbackPitch);
                }
            }
        }
    }

    /**
     * Stores the preset as the reverb strength and reapplies it to the current player, and to the
     * next one when it is prepared. A player that is not initialized is skipped; setDataSource and
     * setNextDataSource apply the stored value when they open.
     */
    public final void setEqualizerPreset(int preset) {
        equalizerPreset = (short) preset;
        if (!casting && !useSoundPack) {
            if (players[currentIndex] != null && initialized) {
                AudioEffectSession effect = AudioEffectsManager.getReverb();
                if (effect != null) {
                    effect.attachWithStrength(players[currentIndex], equalizerPreset);
                    if (nextPrepared[currentIndex]) {
                        int nextIndex;
                        if(currentIndex == 0) {
                            nextIndex = 1;
                        } else {
                            nextIndex = 0;
                        }
                        effect.attachWithStrength(players[nextIndex], equalizerPreset);
                    }
                }
            }
        }
    }

    /**
     * Turning gapless off unlinks and releases the next player and forgets its path. Turning it on
     * retries setNextDataSource with the path still in the other slot. After an earlier switch-off
     * that path is null, so nothing is linked until a new next track is queued.
     */
    public final void setGapless(boolean gapless) {
        gaplessEnabled = gapless;
        if (casting) {
            return;
        }
        if (useSoundPack) {
            // In sound pack mode the setting drives the engine's limiter, as in initPlayer.
            soundPackPlayer.setLimiter(gapless);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                int nextIndex;
                if(currentIndex == 0) {
                    nextIndex = 1;
                } else {
                    nextIndex = 0;
                }
                if (!gapless) {
                    dataSources[nextIndex] = null;
                    try {
                        players[currentIndex].setNextMediaPlayer(null);
                    } catch (Exception e) {
                        Log.e("MediaPlaybackService",
                                "Failed to set the next media player to null, setGapless: ", e);
                    }
                    nextPrepared[currentIndex] = false;
                    if (players[nextIndex] != null) {
                        players[nextIndex].release();
                        players[nextIndex] = null;
                    }
                } else {
                    setNextDataSource(dataSources[nextIndex]);
                }
            }
        }
    }

    /**
     * Reads the length from the active back end; while casting it comes from castCallback and is
     * unboxed from a Long.
     */
    public final long getDuration() {
        long duration;
        if (casting) {
            duration = (Long) castCallback.queryValue(7);
        } else if (useSoundPack && !preparing) {
            duration = soundPackPlayer.getDuration();
        } else {
            duration = players[currentIndex].getDuration();
        }
        return duration;
    }

    public final void setSoundPackVirtualizerStrength(int strength) {
        if (useSoundPack && !casting) {
            soundPackPlayer.setVirtualizerStrength(strength);
        }
    }

    public final void setSoundPackLimiterEnabled(boolean limiter) {
        if (useSoundPack && !casting) {
            soundPackPlayer.setLimiterEnabled(limiter);
        }
    }

    /**
     * Reads the live position from the receiver, the engine or the current MediaPlayer, checking
     * the modes in the same order as getDuration.
     */
    public final long getPosition() {
        if (casting) {
            return (Long) castCallback.queryValue(8);
        } else if (useSoundPack && !preparing) {
            return soundPackPlayer.getCodecName();
        } else {
            return players[currentIndex].getCurrentPosition();
        }
    }

    public final void setSoundPackChannels(int channels) {
        if (useSoundPack && !casting) {
            soundPackPlayer.setChannels(channels);
        }
    }

    public final void setSoundPackDither(boolean enabled) {
        if (useSoundPack && !casting) {
            soundPackPlayer.setDither(enabled);
        }
    }

    /**
     * Snapshots the live position into position, which startCast and stopCast use to resume.
     */
    public final void savePosition() {
        position = getPosition();
    }

    public final void setSoundPackLowEndEqualizer(boolean enabled) {
        if (useSoundPack && !casting) {
            soundPackPlayer.setLowEndEqualizer(enabled);
        }
    }

    /**
     * Non-null only while the engine is playing, never while casting or during an async stream.
     */
    public final String getSoundPackName() {
        String codecName;
        if (casting) {
            codecName = null;
        } else if (useSoundPack && !preparing) {
            codecName = soundPackPlayer.getCodecLabel();
        } else {
            codecName = null;
        }
        return codecName;
    }

    public final float getPlaybackSpeed() {
        return playbackSpeed;
    }

    /**
     * Attaches the shared reverb with the stored strength to the current player and to any
     * prepared next player; releaseEqualizer detaches from the same players.
     */
    public final void applyEqualizer() {
        if (!casting && !useSoundPack) {
            if (players[currentIndex] != null && initialized) {
                AudioEffectSession effect = AudioEffectsManager.getReverb();
                if (effect != null) {
                    effect.attach(players[currentIndex]);
                    effect.attachWithStrength(players[currentIndex], equalizerPreset);
                    if (nextPrepared[currentIndex]) {
                        int nextIndex;
                        if (currentIndex == 0) {
                            nextIndex = 1;
                        } else {
                            nextIndex = 0;
                        }
                        effect.attach(players[nextIndex]);
                        effect.attachWithStrength(players[nextIndex], equalizerPreset);
                    }
                }
            }
        }
    }

    /**
     * Detaches the shared reverb from the current player and from any prepared next player, under
     * the same conditions as applyEqualizer.
     */
    public final void releaseEqualizer() {
        if (!casting && !useSoundPack) {
            if (players[currentIndex] != null && initialized) {
                AudioEffectSession effect = AudioEffectsManager.getReverb();
                if (effect != null) {
                    effect.detach(players[currentIndex]);
                    if (nextPrepared[currentIndex]) {
                        int nextIndex;
                        if(currentIndex == 0) {
                            nextIndex = 1;
                        } else {
                            nextIndex = 0;
                        }
                        effect.detach(players[nextIndex]);
                    }
                }
            }
        }
    }

    /**
     * Returns 0 when no local MediaPlayer is in use, that is in sound pack mode or while casting.
     */
    public final int getAudioSessionId() {
        if (useSoundPack || casting) {
            return 0;
        } else {
            return players[currentIndex].getAudioSessionId();
        }
    }

    /**
     * Moves playback to the current cast session. The file server is started first; if that fails,
     * nothing else changes and false is returned. Local playback is then released, the remote
     * client is hooked up with the current speed, and the current track loads at the saved
     * position, autoplaying if the service was playing. Also returns true when casting is already
     * on.
     */
    public final boolean startCast() {
        if (casting) {
            Log.e("MediaPlaybackService", "Already casting!");
            return true;
        }
        try {
            WifiManager wifi = (WifiManager) service.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifi.getConnectionInfo();
            // formatIpAddress turns the Wi-Fi int address into dotted form, which the server and
            // every URL from buildMediaInfo use.
            hostAddress = Formatter.formatIpAddress(wifiInfo.getIpAddress());
            port = 4513;
            server = new AlbumArtHandler(service.getApplicationContext(), hostAddress, port);
            server.start();
        } catch(Exception e) {
            Log.e("MediaPlaybackService", "Failed to start server: ", e);
            server = null;
            return false;
        }
        // Local players and effects are released before the remote client is attached. casting is
        // still false here, so release takes the local branches.
        release();
        AudioEffectsManager.releaseAll(service.getApplicationContext());
        remoteMediaClient = service.castSessionManager.getCurrentCastSession()
                .getRemoteMediaClient();
        castCallback = new CastPlaybackController(this);
        remoteMediaClient.registerCallback(castCallback);
        remoteMediaClient.setPlaybackRate(playbackSpeed);
        // Needs server and hostAddress from above, because buildMediaInfo shares local files
        // through them.
        MediaInfo mediaInfo = buildMediaInfo(dataSources[currentIndex], service.trackCursor);
        MediaQueueItem queueItem = new MediaQueueItem.Builder(mediaInfo)
                .setAutoplay(MediaPlaybackService.playing)
                .build();
        castCallback.sendCommand(1, new Object[]{
                new MediaQueueItem[]{queueItem},
                0,
                0,
                position,
                null});
        initialized = true;
        completed = false;
        // Set last, so every call above still took the local branches.
        casting = true;
        return true;
    }

    /**
     * Returns playback to the device. It detaches the remote client, stops the server, rebuilds
     * the local back end and effects, then reopens the current track. Local files reopen
     * synchronously at the saved position with the prepared next track queued again; http and
     * https sources reopen through setDataSourceAsync without a seek. Returns true on every path.
     */
    public final boolean stopCast() {
        if (!casting) {
             Log.e("MediaPlaybackService", "Requested to switch to local playback but already there!" );
            return true;
        }
        remoteMediaClient.unregisterCallback(castCallback);
        castCallback.clearPending();
        castCallback = null;
        remoteMediaClient = null;
        server.stop();
        server = null;
        initPlayer();
        AudioEffectsManager.init(service.getApplicationContext(), service.settings, service,
                useSoundPack);
        final String dataSource = dataSources[currentIndex];
        final int nextIndex;
        if (currentIndex == 0) {
            nextIndex = 1;
        } else {
            nextIndex = 0;
        }
        String nextDataSource;
        // Only a next track that was marked ready is queued again.
        if (nextPrepared[currentIndex]) {
            nextDataSource = dataSources[nextIndex];
        } else {
            nextDataSource = null;
        }
        // Cleared before setDataSource so its swap check cannot fire on leftover cast state.
        nextPrepared[currentIndex] = false;
        dataSources[nextIndex] = null;
        // Snapshot taken because setDataSource and seek clear completed; it is restored so start
        // acts as it would have on the receiver.
        final boolean completed = this.completed;
        // Cleared before reopening so the calls below take the local branches.
        casting = false;
        if (!dataSource.startsWith("http://") && !dataSource.startsWith("https://")) {
            setDataSource(dataSource, service.trackDuration, null);
            if (initialized) {
                // A position of zero is already the start of the track, so no seek is needed.
                if (position > 0) {
                    seek(position);
                }
                if (nextDataSource != null) {
                    setNextDataSource(nextDataSource);
                }
                this.completed = completed;
                if (MediaPlaybackService.playing) {
                    start();
                }
                return true;
            }
            return true;
        }
        setDataSourceAsync(dataSource);
        if (initialized) {
             this.completed = completed;
            if (MediaPlaybackService.playing) {
                start();
            }
          return true;
        }
        return true;
    }
}
