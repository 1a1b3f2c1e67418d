/*
 * Wraps a native decoder instance identified by a long handle. It opens the file given at
 * construction and exposes reads of decoded samples, seeking, stream details and processing
 * settings. The handle is made in the constructor only if the native libraries loaded. Without a
 * handle, open and prepare return false and every other operation throws IllegalStateException.
 * All public methods are synchronized, so native calls on one instance run one at a time and close
 * cannot run during a read.
 */
package com.lorvirel.playerprp.soundpack;

import android.util.Log;

public class FFMpeg {
    private final static String  TAG           = "FFMpeg";
    /**
     * Shared by all instances and written only by the static block.
     */
    private static       boolean nativeLoaded  = false;
    /**
     * Zero means there is no native object, because loading failed, initNative returned zero or
     * close has run. Every method tests this value before touching native code.
     */
    private              long    nativeHandle;
    private final String         filePath;

    static {
        try {
            // Only UnsatisfiedLinkError is caught here. Any other error from the loader propagates
            // out of class initialisation.
            DspPackLoader.loadLibraries();
            nativeLoaded = true;
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "Could not load native library: ", e);
            nativeLoaded = false;
        }
    }

    public FFMpeg(String filePath) {
        this.filePath = filePath;
        if (nativeLoaded) {
            // Runs once per instance. The path is not passed here but later, in open.
            nativeHandle = initNative();
        }
    }

    public final synchronized boolean prepare() {
        if (nativeHandle != 0) {
            // A non-zero native result is treated as failure and logged, so the method returns
            // true only when the native call returns zero.
            if (prepareNative(nativeHandle) != 0) {
                Log.e(TAG, "Failed to prepare");
                return false;
            }
            return true;
        }
        return false;
    }

    public final synchronized boolean open() {
        if (nativeHandle != 0) {
            // Uses the same zero-means-success rule as prepare, and the log line includes the
            // path.
            if (openNative(nativeHandle, filePath) != 0) {
                Log.e(TAG, "Failed to open file: " + filePath);
                return false;
            }
            return true;
        }
        return false;
    }

    public final synchronized void close() {
        if (nativeHandle != 0) {
            closeNative(nativeHandle);
            // Zeroing the handle after the native close turns a second close, including the one
            // from finalize, into a no-op instead of a second free.
            nativeHandle = 0;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Runs after the superclass finalizer as a last resort when close was never called.
        close();
    }

    public final synchronized int seek(long time) {
        if (nativeHandle != 0) {
            // For example, a seek to 1500 passes 1,500,000. The last argument is always zero, and
            // the native result is returned unchanged.
            return seekNative(nativeHandle, time * 1000/* time est en ms et le mpeg en microseconds*/, 0);
        } else {
            throw new IllegalStateException("Object not initialized");
        }
    }

    public final synchronized int readFloat(float[] buffer, int offset, int size) {
        if (nativeHandle != 0) {
            // Returns the native count unchanged, with the native reader deciding how many of the
            // size samples after offset it fills; readShort works the same way on 16-bit samples.
            return readFloatNative(nativeHandle, buffer, offset, size);
        } else {
            throw new IllegalStateException("Object not initialized");
        }
    }

    public final synchronized int readShort(short[] buffer, int offset, int size) {
        if (nativeHandle != 0) {
            return readShortNative(nativeHandle, buffer, offset, size);
        } else {
            throw new IllegalStateException("Object not initialized");
        }
    }

    public final synchronized void setAmpFactors(int[] factors) {
        if (nativeHandle != 0) {
            // Passes the whole array in one native call, while setAmpFactor changes a single band.
            setAmpFactorsNative(nativeHandle, factors);
        } else {
            throw new IllegalStateException("Object not initialized");
        }
    }

    public final synchronized void setAmpFactor(short band, int amp) {
        if (nativeHandle != 0) {
            setAmpFactorNative(nativeHandle, band, amp);
        } else {
            throw new IllegalStateException("Object not initialized");
        }
    }

    public final synchronized long getDuration() {
        if (nativeHandle != 0) {
            // Divides by 1000 to undo the scale used in seek. Integer division drops the
            // remainder, so 2,500,999 becomes 2500.
            return getDurationNative(nativeHandle) / 1000;
        } else {
            throw new IllegalStateException("Object not initialized");
        }
    }

    public final synchronized String getCodecName() {
        if (nativeHandle != 0) {
            return getCodecNameNative(nativeHandle);
        } else {
            throw new IllegalStateException("Object not initialized");
        }
    }

    public final synchronized int getSampleRate() {
        if (nativeHandle != 0) {
            return getSampleRateNativeNative(nativeHandle);
        } else {
            throw new IllegalStateException("Object not initialized");
        }
    }

    public final synchronized int getBitRate() {
        if (nativeHandle != 0) {
            return getBitRateNative(nativeHandle);
        } else {
            throw new IllegalStateException("Object not initialized");
        }
    }

    public final synchronized int getBitsPerSample() {
        if (nativeHandle != 0) {
            return getBitsPerSampleNative(nativeHandle);
        } else {
            throw new IllegalStateException("Object not initialized");
        }
    }

    public final synchronized String getChannelLayout() {
        if (nativeHandle != 0) {
            return getChannelLayoutNativeNative(nativeHandle);
        } else {
            throw new IllegalStateException("Object not initialized");
        }
    }

    public final synchronized int getChannels() {
        if (nativeHandle != 0) {
            return getChannelsNative(nativeHandle);
        } else {
            throw new IllegalStateException("Object not initialized");
        }
    }

    public final synchronized void setFadeIn(int time) {
        if (nativeHandle != 0) {
            // The fade always starts at time zero, so the argument becomes the fade duration.
            setFadeInNative(nativeHandle, 0, time);
        } else {
            throw new IllegalStateException("Object not initialized");
        }
    }

    public final synchronized void setFadeOut(long time, int duration) {
        if (nativeHandle != 0) {
            // Here the caller supplies both the start time and the duration.
            setFadeOutNative(nativeHandle, time, duration);
        } else {
            throw new IllegalStateException("Object not initialized");
        }
    }

    public final synchronized void setEqualizer(boolean enabled) {
        if (nativeHandle != 0) {
            setEqualizerNative(nativeHandle, enabled);
        } else {
            throw new IllegalStateException("Object not initialized");
        }
    }

    public final synchronized void setBassBoost(boolean enabled) {
        if (nativeHandle != 0) {
            setBassBoostNative(nativeHandle, enabled);
        } else {
            throw new IllegalStateException("Object not initialized");
        }
    }

    public final synchronized void setBassBoostStrength(short strength) {
        if (nativeHandle != 0) {
            setBassBoostStrengthNative(nativeHandle, strength);
        } else {
            throw new IllegalStateException("Object not initialized");
        }
    }

    public final synchronized void setVirtualizer(boolean enabled) {
        if (nativeHandle != 0) {
            setVirtualizerNative(nativeHandle, enabled);
        } else {
            throw new IllegalStateException("Object not initialized");
        }
    }

    public final synchronized void setVirtualizerStrength(short strength) {
        if (nativeHandle != 0) {
            setVirtualizerStrengthNative(nativeHandle, strength);
        } else {
            throw new IllegalStateException("Object not initialized");
        }
    }

    public final synchronized void setReplayGain(boolean enabled, int mode, boolean clip, double preamp, double defaultGain) {
        if (nativeHandle != 0) {
            setReplayGainNative(nativeHandle, enabled, mode, clip, preamp, defaultGain);
        } else {
            throw new IllegalStateException("Object not initialized");
        }
    }

    public final synchronized void setMonoOutput(boolean enabled) {
        if (nativeHandle != 0) {
            setMonoOutputNative(nativeHandle, enabled);
        } else {
            throw new IllegalStateException("Object not initialized");
        }
    }

    public final synchronized void setResampler(String resampler) {
        if (nativeHandle != 0) {
            setResamplerNative(nativeHandle, resampler);
        } else {
            throw new IllegalStateException("Object not initialized");
        }
    }

    public final synchronized int setSampleFormat(String sampleFormat) {
        if (nativeHandle != 0) {
            // The only setter that returns the native status code to the caller.
            return setSampleFormatNative(nativeHandle, sampleFormat);
        } else {
            throw new IllegalStateException("Object not initialized");
        }
    }

    public final synchronized void setDitherMethod(String method) {
        if (nativeHandle != 0) {
            setDitherMethodNative(nativeHandle, method);
        } else {
            throw new IllegalStateException("Object not initialized");
        }
    }

    public final synchronized void setSampleRate(int sampleRate) {
        if (nativeHandle != 0) {
            setSampleRateNative(nativeHandle, sampleRate);
        } else {
            throw new IllegalStateException("Object not initialized");
        }
    }

    public final synchronized void setLimiter(boolean enabled) {
        if (nativeHandle != 0) {
            setLimiterNative(nativeHandle, enabled);
        } else {
            throw new IllegalStateException("Object not initialized");
        }
    }

    public final synchronized void setLowEndEqualizer(boolean enabled) {
        if (nativeHandle != 0) {
            setLowEndEqualizerNative(nativeHandle, enabled);
        } else {
            throw new IllegalStateException("Object not initialized");
        }
    }

    public final synchronized void setPreamp(short preampLevel) {
        if (nativeHandle != 0) {
            setPreampNative(nativeHandle, preampLevel);
        } else {
            throw new IllegalStateException("Object not initialized");
        }
    }

    /**
     * The natives are static and take the handle explicitly, so the Java object keeps no native
     * state beyond nativeHandle.
     */
    private static native long   initNative();
    private static native int    openNative(long nativeHandle, String filePath);
    private static native int    prepareNative(long nativeHandle);
    private static native void   closeNative(long nativeHandle);
    private static native int    seekNative(long nativeHandle, long time, int lastFrame);
    private static native int    readShortNative(long nativeHandle, short[] buffer, int offset, int size);
    private static native int    readFloatNative(long nativeHandle, float[] buffer, int offset, int size);
    private static native void   setAmpFactorsNative(long nativeHandle, int[] factors);
    private static native void   setAmpFactorNative(long nativeHandle, short band, int amp);
    private static native long   getDurationNative(long nativeHandle);
    private static native String getCodecNameNative(long nativeHandle);
    private static native int    getSampleRateNativeNative(long nativeHandle);
    private static native int    getBitRateNative(long nativeHandle);
    private static native int    getBitsPerSampleNative(long nativeHandle);
    private static native String getChannelLayoutNativeNative(long nativeHandle);
    private static native int    getChannelsNative(long nativeHandle);
    private static native void   setEqualizerNative(long nativeHandle, boolean enabled);
    private static native void   setBassBoostNative(long nativeHandle, boolean enabled);
    private static native void   setBassBoostStrengthNative(long nativeHandle, short strength);
    private static native void   setVirtualizerNative(long nativeHandle, boolean enabled);
    private static native void   setVirtualizerStrengthNative(long nativeHandle, short strength);
    private static native void   setReplayGainNative(long nativeHandle, boolean enabled, int mode, boolean clip, double preamp, double defaultGain);
    private static native void   setFadeInNative(long nativeHandle, long time, int duration);
    private static native void   setFadeOutNative(long nativeHandle, long time, int duration);
    private static native void   setMonoOutputNative(long nativeHandle, boolean enabled);
    private static native void   setResamplerNative(long nativeHandle, String resampler);
    private static native int    setSampleFormatNative(long nativeHandle, String sampleFormat);
    private static native void   setDitherMethodNative(long nativeHandle, String method);
    private static native void   setSampleRateNative(long nativeHandle, int sampleRate);
    private static native void   setLimiterNative(long nativeHandle, boolean enabled);
    private static native void   setLowEndEqualizerNative(long nativeHandle, boolean enabled);
    private static native void   setPreampNative(long nativeHandle, short preampLevel);
}
