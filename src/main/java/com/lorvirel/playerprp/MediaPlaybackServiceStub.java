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
        // Registering this object under the descriptor lets asInterface() find it through
        // queryLocalInterface() in the same process, so local callers skip parceling. The string
        // must match the one used by the proxy and in every enforceInterface() call below.
        attachInterface(this, "com.lorvirel.playerprp.IMediaPlaybackService");
    }

    /**
     * Cast an IBinder object into an IPlaybackService interface, generating a proxy if needed.
     */
    public static IPlaybackService asInterface(IBinder obj) {
        // A null binder gives a null interface rather than a proxy around nothing.
        if (obj == null) {
            return null;
        }
        IInterface iface = obj.queryLocalInterface("com.lorvirel.playerprp.IMediaPlaybackService");
        // A local object under the same descriptor is returned as is, so in-process calls run
        // directly on the caller's thread and no Parcel is built.
        if ((iface != null) && (iface instanceof IPlaybackService)) {
            return (IPlaybackService)iface;
        }
        // Any other binder, usually one from another process, is wrapped so each method call
        // becomes a transaction with the codes handled in onTransact().
        return new MediaPlaybackServiceProxy(obj);
    }

    @Override
    public IBinder asBinder() {
        // The stub is its own binder, so the object handed out and the one receiving transactions
        // are the same.
        return this;
    }

    /**
     * Each numbered case is part of the wire contract with the proxy. A code, and the order and
     * types of the values read and written under it, must match what the proxy sends and expects.
     * Renumbering or reordering one side alone makes calls land on the wrong method or read
     * garbage.
     */
    @Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            // Answers the framework's descriptor query. No enforceInterface() check applies to
            // this code.
            case INTERFACE_TRANSACTION: {
                reply.writeString("com.lorvirel.playerprp.IMediaPlaybackService");
                return true;
            }
            case 1: {
                // Throws if the caller wrote a different interface token. This keeps a parcel
                // meant for another interface from being read as these arguments.
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                String name = data.readString();
                // Booleans travel as ints: any nonzero value is true, and replies send 1 or 0.
                boolean force = data.readInt() != 0;
                openWithQueue(name, force);
                // The no-exception header is written before any result because the proxy reads
                // that header first. If the implementation throws, this line is never reached.
                reply.writeNoException();
                return true;
            }
            case 2: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                String path = data.readString();
                openFile(path);
                reply.writeNoException();
                return true;
            }
            case 3: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                // The array is rebuilt from its length prefix followed by the values. A null array
                // sent by the caller arrives here as null, so enqueueIds() must accept null.
                long[] list = data.createLongArray();
                // The action int is read after the array because the proxy writes it in that
                // order.
                int action = data.readInt();
                enqueueIds(list, action);
                reply.writeNoException();
                return true;
            }
            case 4: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                int result = getPlaylistSize();
                reply.writeNoException();
                // The result goes after the exception header. Writing it first would make the
                // proxy take the result for the header.
                reply.writeInt(result);
                return true;
            }
            case 5: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                int result = getPosition();
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case 6: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                int result = getCount();
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case 7: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                int result = getBufferPercent();
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case 8: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                boolean result = isLooping();
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            case 9: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                next();
                reply.writeNoException();
                return true;
            }
            case 10: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                previous();
                reply.writeNoException();
                return true;
            }
            case 11: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                skipBack();
                reply.writeNoException();
                return true;
            }
            case 12: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                halt();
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
                restart();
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
                boolean crossfade = data.readInt() != 0;
                setCrossfade(crossfade);
                reply.writeNoException();
                return true;
            }
            case 17: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                int result = getErrorCode();
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case 18: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                long result = getTrackId();
                reply.writeNoException();
                reply.writeLong(result);
                return true;
            }
            case 19: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                long result = getAlbumId();
                reply.writeNoException();
                reply.writeLong(result);
                return true;
            }
            case 20: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                long position = data.readLong();
                // seekTo() returns a long, which is sent back after the exception header.
                long result = seekTo(position);
                reply.writeNoException();
                reply.writeLong(result);
                return true;
            }
            case 21: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                String result = getTrackTitle();
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
            case 22: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                String result = getArtistName();
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
            case 23: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                long result = getDurationMs();
                reply.writeNoException();
                reply.writeLong(result);
                return true;
            }
            case 24: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                String result = getAlbumName();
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
                // Same layout as code 3: a long array, then an action int.
                long[] list = data.createLongArray();
                int action = data.readInt();
                removeIds(list, action);
                reply.writeNoException();
                return true;
            }
            case 27: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                long[] result = getQueueIds();
                reply.writeNoException();
                // A null queue from getQueueIds() is written as a null array, not as an empty one,
                // so callers may see null.
                reply.writeLongArray(result);
                return true;
            }
            case 28: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                // from_pos is read before to_pos. Swapping the reads would reverse the move.
                int from_pos = data.readInt();
                int to_pos = data.readInt();
                moveQueueItem(from_pos, to_pos);
                reply.writeNoException();
                return true;
            }
            case 29: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                int index = data.readInt();
                skipTo(index);
                reply.writeNoException();
                return true;
            }
            case 30: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                String result = getPath();
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
            case 31: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                String result = getAlbumArtPath();
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
            case 32: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                long result = getGenreId();
                reply.writeNoException();
                reply.writeLong(result);
                return true;
            }
            case 33: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                long result = getPlaylistId();
                reply.writeNoException();
                reply.writeLong(result);
                return true;
            }
            case 34: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                long result = getElapsedTime();
                reply.writeNoException();
                reply.writeLong(result);
                return true;
            }
            case 35: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                stop();
                reply.writeNoException();
                return true;
            }
            case 36: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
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
                int seek = data.readInt();
                // seek is read before indextype, in the order the proxy writes them.
                int indextype = data.readInt();
                int result = findIndex(seek, indextype);
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case 39: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                long searchid = data.readLong();
                int result = indexOfId(searchid);
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case 40: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                int numminutes = data.readInt();
                setSleepTimer(numminutes);
                reply.writeNoException();
                return true;
            }
            case 41: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                int result = getShuffleMode();
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case 42: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                int result = getAudioSessionId();
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case 43: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                boolean mute = data.readInt() != 0;
                setMuted(mute);
                reply.writeNoException();
                return true;
            }
            case 44: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                boolean scrobbling = data.readInt() != 0;
                setScrobbling(scrobbling);
                reply.writeNoException();
                return true;
            }
            case 45: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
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
                int preset = data.readInt();
                setEqualizerPreset(preset);
                reply.writeNoException();
                return true;
            }
            case 48: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                int strength = data.readInt();
                setBassBoost(strength);
                reply.writeNoException();
                return true;
            }
            case 49: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                int mode = data.readInt();
                setMode(mode);
                reply.writeNoException();
                return true;
            }
            case 50: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                int reverb = data.readInt();
                setReverb(reverb);
                reply.writeNoException();
                return true;
            }
            case 51: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                boolean visible = data.readInt() != 0;
                setNotificationVisible(visible);
                reply.writeNoException();
                return true;
            }
            case 52: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                boolean headsetonly = data.readInt() != 0;
                setHeadsetOnly(headsetonly);
                reply.writeNoException();
                return true;
            }
            case 53: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                boolean remember = data.readInt() != 0;
                // The value read here is passed to setGapless() as it stands.
                setGapless(remember);
                reply.writeNoException();
                return true;
            }
            case 54: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                int strength = data.readInt();
                setVirtualizer(strength);
                reply.writeNoException();
                return true;
            }
            case 55: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                int result = getState();
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case 56: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                int onload = data.readInt();
                setTimeout(onload);
                reply.writeNoException();
                return true;
            }
            case 57: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                // Two floats in fixed order: crossfeed first, lowpass second.
                float crossfeed = data.readFloat();
                float lowpass = data.readFloat();
                setPanning(crossfeed, lowpass);
                reply.writeNoException();
                return true;
            }
            case 58: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                boolean lock = data.readInt() != 0;
                setLockScreen(lock);
                reply.writeNoException();
                return true;
            }
            case 59: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                float volume = data.readFloat();
                setVolume(volume);
                reply.writeNoException();
                return true;
            }
            case 60: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                float speed = data.readFloat();
                setRate(speed);
                reply.writeNoException();
                return true;
            }
            case 61: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                boolean normalize = data.readInt() != 0;
                setNormalize(normalize);
                reply.writeNoException();
                return true;
            }
            case 62: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                int duration = data.readInt();
                setFadeDuration(duration);
                reply.writeNoException();
                return true;
            }
            case 63: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                float pitch = data.readFloat();
                setPitch(pitch);
                reply.writeNoException();
                return true;
            }
            case 64: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                float balance = data.readFloat();
                setBalance(balance);
                reply.writeNoException();
                return true;
            }
            case 65: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                boolean autoplay = data.readInt() != 0;
                setAutoPlay(autoplay);
                reply.writeNoException();
                return true;
            }
            case 66: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                boolean enabled = data.readInt() != 0;
                setWidgetEnabled(enabled);
                reply.writeNoException();
                return true;
            }
            case 67: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                int result = getCurrentIndex();
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case 68: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                boolean doit = data.readInt() != 0;
                setResumeOnHeadset(doit);
                reply.writeNoException();
                return true;
            }
            case 69: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                int startPosition = data.readInt();
                setStartPosition(startPosition);
                reply.writeNoException();
                return true;
            }
            case 70: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                boolean enabled = data.readInt() != 0;
                setEqualizerEnabled(enabled);
                reply.writeNoException();
                return true;
            }
            case 71: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                String url = data.readString();
                removeTrack(url);
                reply.writeNoException();
                return true;
            }
            case 72: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                String url = data.readString();
                setPlaylist(url);
                reply.writeNoException();
                return true;
            }
            case 73: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                boolean ducking = data.readInt() != 0;
                setDucking(ducking);
                reply.writeNoException();
                return true;
            }
            case 74: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                int cache_size = data.readInt();
                setCacheSize(cache_size);
                reply.writeNoException();
                return true;
            }
            case 75: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                long[] list = data.createLongArray();
                int position = data.readInt();
                open(list, position);
                reply.writeNoException();
                return true;
            }
            case 76: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                play();
                reply.writeNoException();
                return true;
            }
            case 77: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                int mode = data.readInt();
                setShuffleMode(mode);
                reply.writeNoException();
                return true;
            }
            case 78: {
                data.enforceInterface("com.lorvirel.playerprp.IMediaPlaybackService");
                int result = getMediaMountedCount();
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
        }
        // Codes not handled above go to Binder, which answers framework codes such as ping and
        // dump. For anything else it returns false, telling the caller the transaction was not
        // understood.
        return super.onTransact(code, data, reply, flags);
    }
}
