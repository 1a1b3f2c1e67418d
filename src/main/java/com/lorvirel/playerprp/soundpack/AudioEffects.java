/*
 * Sets up shared Android audio sessions so that output tracks and platform effects can be attached
 * to the same session. The first openTrack call creates one or two placeholder tracks at the
 * device's native rate and records their session ids. Later tracks are built on those ids, and
 * bass boost and virtualizer wrappers are created lazily for each session. The effect-listing
 * helpers use reflection on AudioEffect and fall back to a fixed two-entry list when that lookup
 * fails. All state is static, and releaseAll tears it down so that the next openTrack starts over.
 */
package com.lorvirel.playerprp.soundpack;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.UUID;

public final class AudioEffects {
    /**
     * Effect type ids that queryEffectNames compares against each descriptor's type field.
     */
    public static final  UUID                BASS_BOOST_UUID   = UUID.fromString("0634f220-ddd4-11db-a0fc-0002a5d5c51b");
    public static final  UUID                VIRTUALIZER_UUID  = UUID.fromString("37cc2c00-dddd-11db-8577-0002a5d5c51b");
    /**
     * Set once openTrack has tried to build the placeholder tracks, and cleared by releaseAll so
     * the next openTrack rebuilds them.
     */
    private static       boolean             initialized;
    /**
     * Session ids taken from the placeholder tracks. A value of -1 means no placeholder exists,
     * and createTrack then builds a track with its own new session.
     */
    private static       int                 session1SessionId = -1;
    private static       int                 session2SessionId = -1;
    private static       AudioTrack          session1Track;
    private static       AudioTrack          session2Track;
    private static       ReflectiveBassBoost session1BassBoost;
    private static       ReflectiveBassBoost session2BassBoost;
    private static       ReflectiveVirtualizer session1Virtualizer;
    private static       ReflectiveVirtualizer session2Virtualizer;
    /**
     * Evaluated once at class load. On such devices only one placeholder session is made, and
     * nextSession always returns session1.
     */
    private static final boolean             isHtc             = "htc".equalsIgnoreCase(Build.MANUFACTURER);
    /**
     * Reflection handles filled by the static initialiser. Any failure there resets
     * queryEffectsMethod to null, and that field is the only one queryEffectNames checks.
     */
    private static       Method              queryEffectsMethod;
    private static       Field               effectNameField;
    private static       Field               effectImplementorField;
    private static       Field               effectTypeField;

    /**
     * Stream type 3 and mode 1 are the platform's music stream and streaming mode. An id above
     * zero joins that existing session, while zero or -1 lets the platform allocate a fresh one.
     */
    private static AudioTrack createTrack(int sampleRate, int channels, int format, int bufferSize, int sessionId) {
        if (sessionId > 0) {
            return new AudioTrack(3, sampleRate, channels, format, bufferSize, 1, sessionId);
        } else {
            return new AudioTrack(3, sampleRate, channels, format, bufferSize, 1);
        }
    }

    /**
     * Builds a track with the caller's parameters on the chosen session, creating the placeholder
     * tracks first if needed. It is synchronized so two callers cannot run the initialisation
     * together.
     */
    public static synchronized AudioTrack openTrack(int sampleRate, int channels, int format, int bufferSize, AudioSession session) {
        if (!initialized) {
            if (isHtc) {
                // The placeholder uses the native output rate, stereo 16-bit PCM and the minimum
                // buffer for that format, whatever format the caller asked for.
                int htcSampleRate = AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_SYSTEM);

                try {
                    session1Track = createTrack(htcSampleRate,
                                                AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT,
                                                AudioTrack.getMinBufferSize(htcSampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT), -1);
                } catch (Exception e) {
                    Log.e("AudioEffects", "Failed to create track: ", e);
                }
                // A track can be returned in the uninitialised state. Both that case and a thrown
                // exception leave the session id at -1, so later tracks for this slot get their
                // own sessions.
                if (session1Track == null || session1Track.getState() == AudioTrack.STATE_UNINITIALIZED) {
                    if (session1Track != null) {
                        session1Track.release();
                    }
                    session1Track = null;
                    session1SessionId = -1;
                } else {
                    session1SessionId = session1Track.getAudioSessionId();
                }
            } else {
                int nativeSampleRate = AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_SYSTEM);

                try {
                    session1Track = createTrack(nativeSampleRate,
                                                AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT,
                                                AudioTrack.getMinBufferSize(nativeSampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT), -1);
                } catch (Exception e) {
                    Log.e("AudioEffects", "Failed to create track: ", e);
                }
                if (session1Track == null || session1Track.getState() == AudioTrack.STATE_UNINITIALIZED) {
                    if (session1Track != null) {
                        session1Track.release();
                    }
                    session1Track = null;
                    session1SessionId = -1;
                } else {
                    session1SessionId = session1Track.getAudioSessionId();
                }
                try {
                    // A second, independent placeholder gives session2 its own id. Its failure is
                    // handled separately, so one slot can have a session while the other stays at
                    // -1.
                    session2Track = createTrack(nativeSampleRate,
                                                AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT,
                                                AudioTrack.getMinBufferSize(nativeSampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT), -1);
                } catch (Exception e) {
                    Log.e("AudioEffects", "Failed to create track: ", e);
                }
                if (session2Track == null || session2Track.getState() == AudioTrack.STATE_UNINITIALIZED) {
                    if (session2Track != null) {
                        session2Track.release();
                    }
                    session2Track = null;
                    session2SessionId = -1;
                } else {
                    session2SessionId = session2Track.getAudioSessionId();
                }
            }
            // Set even when creation failed, so a failed placeholder is not retried until
            // releaseAll runs.
            initialized = true;
        }
        // Any value other than session1, including null, selects session2's id.
        if (session == AudioSession.session1) {
            return createTrack(sampleRate, channels, format, bufferSize, session1SessionId);
        } else {
            return createTrack(sampleRate, channels, format, bufferSize, session2SessionId);
        }
    }

    /**
     * Alternates between the two slots: session1 gives session2, and session2 or null gives
     * session1.
     */
    public static AudioSession nextSession(AudioSession audioSession) {
        if (isHtc) {
            return AudioSession.session1;
        }
        if (audioSession == AudioSession.session1) {
            return AudioSession.session2;
        } else {
            return AudioSession.session1;
        }
    }

    /**
     * Only the exact string "default" is rewritten. Null and every other string are returned
     * unchanged.
     */
    public static String mapEffectName(String input) {
        if ("default".equals(input)) {
            return "ppo";
        } else {
            return input;
        }
    }

    public static void releaseTrack(AudioTrack track) {
        track.release();
    }

    /**
     * The result is a list of key and label pairs: "default" with the built-in label, then
     * "native" with the platform effect's name and implementor joined by a newline, when one is
     * found. The fallback holds only the first pair.
     */
    public static String[] getBassBoostNames() {
        String[] names = queryEffectNames(BASS_BOOST_UUID, "Bass Boost\nSample Works Inc");
        return names != null ? names : new String[]{"default", "Bass Boost\nSample Works Inc"};
    }

    private static String[] queryEffectNames(UUID effectType, String defName) {
        if (queryEffectsMethod != null) {
            try {
                ArrayList list = new ArrayList();
                // Seeds the list with the built-in pair so it is present even when no platform
                // effect matches.
                list.add("default");
                list.add(defName);
                Object array = queryEffectsMethod.invoke(null, new Object[0]);
                int count = Array.getLength(array);

                for (int i = 0; i < count; ++i) {
                    Object el = Array.get(array, i);
                    Object type = effectTypeField.get(el);
                    if (effectType.equals(type)) {
                        list.add("native");
                        list.add((String) effectNameField.get(el) + "\n" + (String) effectImplementorField.get(el));
                        // Only the first descriptor of the wanted type is listed.
                        break;
                    }
                }
                String[] ret = new String[list.size()];
                list.toArray(ret);
                return ret;
            } catch (Exception e) {
                // On any reflective failure nothing partial is returned. Null makes the caller use
                // its fallback.
                Log.e("AudioEffects", "Failed to queryEffects: ", e);
            }
        }
        return null;
    }

    /**
     * Creates at most one wrapper per session and returns that same wrapper afterwards. The
     * wrapper keeps the session id stored when it was created, so one made before openTrack has
     * initialised is bound to -1.
     */
    public static synchronized ReflectiveBassBoost getBassBoost(AudioSession session) {
        if (session == AudioSession.session1) {
            if (session1BassBoost == null) {
                session1BassBoost = new ReflectiveBassBoost(session1SessionId);
            }
            return session1BassBoost;
        } else if (session == AudioSession.session2) {
            if (session2BassBoost == null) {
                session2BassBoost = new ReflectiveBassBoost(session2SessionId);
            }
            return session2BassBoost;
        } else {
            // Reached only for null, since the enum has just these two values.
            throw new IllegalStateException("Invalid session: " + session);
        }
    }

    public static String[] getVirtualizerNames() {
        String[] names = queryEffectNames(VIRTUALIZER_UUID, "Virtualizer\nSample Works Inc");
        return names != null ? names : new String[]{"default", "Virtualizer\nSample Works Inc"};
    }

    /**
     * Follows the same caching and session-id rules as getBassBoost.
     */
    public static synchronized ReflectiveVirtualizer getVirtualizer(AudioSession session) {
        if (session == AudioSession.session1) {
            if (session1Virtualizer == null) {
                session1Virtualizer = new ReflectiveVirtualizer(session1SessionId);
            }
            return session1Virtualizer;
        } else if (session == AudioSession.session2) {
            if (session2Virtualizer == null) {
                session2Virtualizer = new ReflectiveVirtualizer(session2SessionId);
            }
            return session2Virtualizer;
        } else {
            throw new IllegalStateException("Invalid session: " + session);
        }
    }

    /**
     * Effects are released before the placeholder tracks they are attached to. Session ids are
     * left in place and are overwritten on the next initialisation.
     */
    public static synchronized void releaseAll() {
        if (session1BassBoost != null) {
            session1BassBoost.release();
            session1BassBoost = null;
        }
        if (session2BassBoost != null) {
            session2BassBoost.release();
            session2BassBoost = null;
        }
        if (session1Virtualizer != null) {
            session1Virtualizer.release();
            session1Virtualizer = null;
        }
        if (session2Virtualizer != null) {
            session2Virtualizer.release();
            session2Virtualizer = null;
        }
        if (session1Track != null) {
            session1Track.release();
            session1Track = null;
        }
        if (session2Track != null) {
            session2Track.release();
            session2Track = null;
        }
        initialized = false;
    }

    static {
        try {
            // Looked up reflectively so this class still loads where the audiofx classes are
            // absent. Catching Throwable means linkage errors also lead to the fallback path.
            Class audioEffect = Class.forName("android.media.audiofx.AudioEffect");
            queryEffectsMethod = audioEffect.getMethod("queryEffects", new Class[0]);
            Class descr = Class.forName("android.media.audiofx.AudioEffect$Descriptor");
            effectNameField = descr.getDeclaredField("name");
            effectImplementorField = descr.getDeclaredField("implementor");
            effectTypeField = descr.getDeclaredField("type");
        } catch (Throwable e) {
            Log.e("AudioEffects", "Failed to init AudioEffects: ", e);
            queryEffectsMethod = null;
        }
    }
}
