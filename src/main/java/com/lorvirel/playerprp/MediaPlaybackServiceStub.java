/*
 * Server side of a Binder interface for the playback service. Each incoming transaction code
 * selects one IPlaybackService method. That method's arguments are read from the data parcel in a
 * fixed order. Its result, if it has one, is written to the reply after the no-exception header.
 * Subclasses supply the method bodies. asInterface gives a client either the local object or a
 * MediaPlaybackServiceProxy around a remote binder. The descriptor string must be identical in
 * attachInterface, queryLocalInterface, enforceInterface and the interface transaction, or local
 * lookup and the header check stop matching.
 */
package com.lorvirel.playerprp;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * MediaPlaybackServiceStub - Binder stub that unpacks IMediaPlaybackService transactions
 * and dispatches them to the IPlaybackService methods.
 */
public abstract class MediaPlaybackServiceStub extends Binder implements IPlaybackService {
    /** Construct a Stub object */
    public MediaPlaybackServiceStub() {
        // Registering this object under the descriptor lets queryLocalInterface on this binder, in
        // the same process, return the object directly instead of going through a proxy.
        attachInterface(this, "com.lorvirel.playerprp.IMediaPlaybackService");
    }

    /**
     * Cast an IBinder object into an IPlaybackService interface, generating a proxy if needed.
     */
    public static IPlaybackService asInterface(IBinder obj) {
        // A null binder yields null rather than a proxy, so callers must check the result before
        // use.
        if (obj == null) {
            return null;
        }
        // queryLocalInterface returns an object only when the binder was attached in this process
        // under this descriptor. The instanceof test also rejects a local object of another type.
        IInterface iface = obj.queryLocalInterface("com.lorvirel.playerprp.IMediaPlaybackService");
        if ((iface != null) && (iface instanceof IPlaybackService)) {
            return (IPlaybackService)iface;
        }
        // In every other case a new proxy is built on each call, and calls through it are
        // marshalled across the binder.
        return new MediaPlaybackServiceProxy(obj);
    }

    @Override
    public IBinder asBinder() {
        // The stub is its own binder, so the object handed to clients and the local implementation
        // are the same instance.
        return this;
    }

    /**
     * Codes 1 to 74 are handled here. Each case checks the interface header, reads the arguments
     * in the caller's order, calls the abstract method, writes the no-exception header and then
     * any result, and returns true.
     */
    @Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            // INTERFACE_TRANSACTION is the framework's descriptor query. It is answered with the
            // descriptor alone and gets no header check.
            case INTERFACE_TRANSACTION: {
                reply.writeString("com.lorvirel.playerprp.IMediaPlaybackService");
                return true;
            }
            case 1: {
                // enforceInterface reads the interface token the caller wrote first and throws
                // SecurityException if it differs from this descriptor. A parcel meant for another
                // interface is therefore rejected before any argument is read.
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                String path = data.readString();
                // Booleans travel as ints: 0 means false and any other value means true. For
                // example, both 1 and 7 open the file with enqueued set.
                boolean enqueued = data.readInt() != 0;
                openFile(path, enqueued);
                // The header must come before any result so that the caller's readException finds
                // it first. If openFile throws, this line is skipped and the exception leaves
                // onTransact.
                reply.writeNoException();
                return true;
            }
            case 2: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                // The path string may be null if the caller wrote null. It is passed to openAsync
                // as read.
                String path = data.readString();
                openAsync(path);
                reply.writeNoException();
                return true;
            }
            case 3: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                // The array is rebuilt from its length prefix followed by the values. A null array
                // sent by the caller arrives here as null, so open() must accept null.
                long[] list = data.createLongArray();
                // The position int is read after the array because the proxy writes it in that
                // order.
                int position = data.readInt();
                open(list, position);
                reply.writeNoException();
                return true;
            }
            case 4: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                // For getters, the result is computed first. Only after that are the header and
                // then the int written, in that order.
                int result = getQueuePosition();
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case 5: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                // Queue size and shuffle queue size come from separate calls, code 5 and code 6,
                // so the two counts can be requested independently.
                int result = getQueueSize();
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case 6: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                int result = getShuffleQueueSize();
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case 7: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                // The remaining sleep time is returned as a whole int, read by the caller with
                // readInt.
                int result = getRemainingSleepTimeMin();
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case 8: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                // The boolean result is encoded as 1 for true and 0 for false.
                boolean result = isLooping();
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            case 9: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                // Commands with no arguments and no result reply with the header alone, so the
                // caller reads nothing after readException.
                next();
                reply.writeNoException();
                return true;
            }
            case 10: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                pause();
                reply.writeNoException();
                return true;
            }
            case 11: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                // skipBack and fastForward (code 13) take no argument here, so any step size is
                // chosen by the implementation.
                skipBack();
                reply.writeNoException();
                return true;
            }
            case 12: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                play();
                reply.writeNoException();
                return true;
            }
            case 13: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                fastForward();
                reply.writeNoException();
                return true;
            }
            case 14: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                prev();
                reply.writeNoException();
                return true;
            }
            case 15: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                resume();
                reply.writeNoException();
                return true;
            }
            case 16: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                boolean enable = data.readInt() != 0;
                // updateSleepTimer receives true for any non-zero int the caller sent.
                updateSleepTimer(enable);
                reply.writeNoException();
                return true;
            }
            case 17: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                // The error code is an int result with the same reply layout as the other int
                // getters.
                int result = getErrorCode();
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case 18: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                // Duration and position are longs written with writeLong, so the caller must read
                // them as longs; reading an int would misread the reply.
                long result = duration();
                reply.writeNoException();
                reply.writeLong(result);
                return true;
            }
            case 19: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                long result = position();
                reply.writeNoException();
                reply.writeLong(result);
                return true;
            }
            case 20: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                // The requested position is a long. The caller receives whatever value seek()
                // returns, not the requested position.
                long position = data.readLong();
                // seek() returns a long, which is sent back after the exception header.
                long result = seek(position);
                reply.writeNoException();
                reply.writeLong(result);
                return true;
            }
            case 21: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                // Strings may be null. writeString marks null distinctly, so a null track name
                // reaches the caller as null rather than an empty string.
                String result = getTrackName();
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
            case 22: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                String result = getAlbumName();
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
            case 23: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                // Album and artist ids (codes 23 and 25) are longs, while their names (codes 22
                // and 24) are strings, each fetched by its own transaction.
                long result = getAlbumId();
                reply.writeNoException();
                reply.writeLong(result);
                return true;
            }
            case 24: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                String result = getArtistName();
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
            case 25: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                long result = getArtistId();
                reply.writeNoException();
                reply.writeLong(result);
                return true;
            }
            case 26: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                // Same layout as code 3: an array that may be null, followed by an int that is
                // here the enqueue action.
                long[] list = data.createLongArray();
                int action = data.readInt();
                enqueue(list, action);
                reply.writeNoException();
                return true;
            }
            case 27: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                // The queue is the only array result, and it is written after the header like any
                // scalar result.
                long[] result = getQueue();
                reply.writeNoException();
                // A null queue from getQueue() is written as a null array, not as an empty one,
                // so callers may see null.
                reply.writeLongArray(result);
                return true;
            }
            case 28: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                // from_pos is read before to_pos. Swapping the order on either side would move the
                // wrong item.
                int from_pos = data.readInt();
                int to_pos = data.readInt();
                moveQueueItem(from_pos, to_pos);
                reply.writeNoException();
                return true;
            }
            case 29: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                int index = data.readInt();
                // The index is forwarded with no range check in this method, so any bounds rule
                // lives in setQueuePosition.
                setQueuePosition(index);
                reply.writeNoException();
                return true;
            }
            case 30: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                // getPath and getData (code 31) both return strings through the same null-aware
                // writeString.
                String result = getPath();
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
            case 31: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                String result = getData();
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
            case 32: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                // The current, next and previous audio ids (codes 32 to 34) are separate long
                // getters with identical reply layouts.
                long result = getAudioId();
                reply.writeNoException();
                reply.writeLong(result);
                return true;
            }
            case 33: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                long result = getNextAudioId();
                reply.writeNoException();
                reply.writeLong(result);
                return true;
            }
            case 34: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                long result = getPreviousAudioId();
                reply.writeNoException();
                reply.writeLong(result);
                return true;
            }
            case 35: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                // stop takes nothing and returns nothing, like the other transport commands.
                stop();
                reply.writeNoException();
                return true;
            }
            case 36: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                // The repeat mode int is passed through unchanged. Which values are valid is
                // decided by setRepeatMode.
                int repeatmode = data.readInt();
                setRepeatMode(repeatmode);
                reply.writeNoException();
                return true;
            }
            case 37: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                int result = getRepeatMode();
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case 38: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                int first = data.readInt();
                // first is read before last, in the order the proxy writes them.
                int last = data.readInt();
                // The int returned by removeTracks follows the header. Code 39 does the same for
                // removeTrack, which takes one long id instead of two positions.
                int result = removeTracks(first, last);
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case 39: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                long id = data.readLong();
                int result = removeTrack(id);
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case 40: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                // Setters with one int argument share a single shape: read the int, call the
                // method, and write only the header.
                int shuffleMode = data.readInt();
                setShuffleMode(shuffleMode);
                reply.writeNoException();
                return true;
            }
            case 41: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                // The shuffle mode is returned as an int here. isShuffling (code 46) reports a
                // boolean encoded as 1 or 0.
                int result = getShuffleMode();
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case 42: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                // The audio session id is returned as a plain int with no conversion.
                int result = getAudioSessionId();
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case 43: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                boolean enable = data.readInt() != 0;
                setUseHeadset(enable);
                reply.writeNoException();
                return true;
            }
            case 44: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                boolean enable = data.readInt() != 0;
                setLockscreenAndroid(enable);
                reply.writeNoException();
                return true;
            }
            case 45: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                // isPlaying uses the same 1 or 0 encoding as isLooping in code 8.
                boolean result = isPlaying();
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            case 46: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                boolean result = isShuffling();
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            case 47: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                // The buffer size int is forwarded as read, with no unit or range applied in this
                // method.
                int size = data.readInt();
                setAudioBuffer(size);
                reply.writeNoException();
                return true;
            }
            case 48: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                // The priority int is forwarded as read.
                int priority = data.readInt();
                setAudioPriority(priority);
                reply.writeNoException();
                return true;
            }
            case 49: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                int time = data.readInt();
                setAutoCrossfadeTime(time);
                reply.writeNoException();
                return true;
            }
            case 50: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                // The automatic and manual crossfade times (codes 49 and 50) are separate ints,
                // each set by its own call.
                int time = data.readInt();
                setManualCrossfadeTime(time);
                reply.writeNoException();
                return true;
            }
            case 51: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                boolean enable = data.readInt() != 0;
                setGapless(enable);
                reply.writeNoException();
                return true;
            }
            case 52: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                boolean enable = data.readInt() != 0;
                setShakeEnabled(enable);
                reply.writeNoException();
                return true;
            }
            case 53: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                boolean enable = data.readInt() != 0;
                // The value read here is passed to setPauseUpsideDownEnabled() as it stands.
                setPauseUpsideDownEnabled(enable);
                reply.writeNoException();
                return true;
            }
            case 54: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                // The shake sensitivity level is an int, while shake on/off (code 52) is a boolean
                // sent as an int.
                int level = data.readInt();
                setShakeSensitivity(level);
                reply.writeNoException();
                return true;
            }
            case 55: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                // getRating returns an int. The matching setter, code 56, reads one int.
                int result = getRating();
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case 56: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                int rating = data.readInt();
                setRating(rating);
                reply.writeNoException();
                return true;
            }
            case 57: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                // Two floats in fixed order: left first, right second.
                float left = data.readFloat();
                float right = data.readFloat();
                setBalance(left, right);
                reply.writeNoException();
                return true;
            }
            case 58: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                boolean enable = data.readInt() != 0;
                setLimiter(enable);
                reply.writeNoException();
                return true;
            }
            case 59: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                // Speed and pitch (code 60) arrive as floats and are passed on unchanged; a speed
                // of 1.5 reaches setSpeed as 1.5.
                float speed = data.readFloat();
                setSpeed(speed);
                reply.writeNoException();
                return true;
            }
            case 60: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                float pitch = data.readFloat();
                setPitch(pitch);
                reply.writeNoException();
                return true;
            }
            case 61: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                // Replay gain is split across five codes, 61 to 65. Each one reads a single value
                // of its own type: boolean, int, float, float, boolean.
                boolean enable = data.readInt() != 0;
                setReplayGainActive(enable);
                reply.writeNoException();
                return true;
            }
            case 62: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                int mode = data.readInt();
                setReplayGainMode(mode);
                reply.writeNoException();
                return true;
            }
            case 63: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                // Codes 63 and 64 have the same layout, one float, and differ only in the method
                // they call.
                float db = data.readFloat();
                setReplayGainDefault(db);
                reply.writeNoException();
                return true;
            }
            case 64: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                float db = data.readFloat();
                setReplayGainPreamp(db);
                reply.writeNoException();
                return true;
            }
            case 65: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                // Any non-zero int turns clipping on.
                boolean value = data.readInt() != 0;
                setReplayGainClipping(value);
                reply.writeNoException();
                return true;
            }
            case 66: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                boolean enabled = data.readInt() != 0;
                setPauseBetweenSongs(enabled);
                reply.writeNoException();
                return true;
            }
            case 67: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                // The shuffle queue position is an int, alongside code 6, which returns the
                // shuffle queue size.
                int result = getShuffleQueuePosition();
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case 68: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                boolean value = data.readInt() != 0;
                setEqLowEnd(value);
                reply.writeNoException();
                return true;
            }
            case 69: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                // The start position is read as an int, unlike seek's long argument in code 20.
                int startPosition = data.readInt();
                setStartPosition(startPosition);
                reply.writeNoException();
                return true;
            }
            case 70: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                boolean enabled = data.readInt() != 0;
                // Mono output is a boolean sent as an int.
                setMonoOutput(enabled);
                reply.writeNoException();
                return true;
            }
            case 71: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                // Resampler and dithering names (code 72) are strings. A null written by the
                // caller arrives as null.
                String name = data.readString();
                setResampler(name);
                reply.writeNoException();
                return true;
            }
            case 72: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                String name = data.readString();
                setDitheringMethod(name);
                reply.writeNoException();
                return true;
            }
            case 73: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                // The 32-bit float setting follows the same int-as-boolean rule as the other
                // switches.
                boolean value = data.readInt() != 0;
                setUse32BitFloat(value);
                reply.writeNoException();
                return true;
            }
            case 74: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                int level = data.readInt();
                // Code 74 is the last one handled. Any new method needs a case with the same
                // number the caller sends, or it falls through to the default handling.
                setAuxEffectGainLevel(level);
                reply.writeNoException();
                return true;
            }
        }
        // Unrecognised codes go to Binder.onTransact, which returns false for codes it does not
        // handle, so the caller's transact returns false.
        return super.onTransact(code, data, reply, flags);
    }
}
