package com.android.media.audiofx;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEqualizer;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the device's equalizer effect, the part Robolectric's equalizer leaves out: the
 * band level range (-1500..1500 mB) and the centre frequencies of its five bands (60 Hz to 14 kHz),
 * and one effect engine per audio session, so every Equalizer opened on a session (the app's, the
 * system effects panel's) sets and reads the same band levels. Tests that need it, and the start
 * command, name this shadow in their @Config.
 */
@Implements(Equalizer.class)
public class DeviceEqualizer extends ShadowEqualizer {
    private static final int[] CENTRE_FREQUENCIES = {60000, 230000, 910000, 3600000, 14000000};
    private static final Map<Integer, Map<ByteBuffer, ByteBuffer>> engines = new HashMap<>();

    @RealObject
    private Equalizer realEqualizer;
    private Map<ByteBuffer, ByteBuffer> engine;

    @Implementation
    protected void __constructor__(int priority, int audioSession) {
        engine = engines.computeIfAbsent(audioSession, session -> new HashMap<>());
        Shadow.invokeConstructor(Equalizer.class, realEqualizer, ClassParameter.from(int.class, priority),
                ClassParameter.from(int.class, audioSession));
    }

    @Override
    @Implementation
    protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
        engine.put(ByteBuffer.wrap(Arrays.copyOf(param, psize)), ByteBuffer.wrap(Arrays.copyOf(value, vsize)));
        return 0;
    }

    @Override
    @Implementation
    protected int native_getParameter(int psize, byte[] param, int vsize, byte[] value) {
        ByteBuffer set = engine.get(ByteBuffer.wrap(Arrays.copyOf(param, psize)));
        if (set == null) {
            return super.native_getParameter(psize, param, vsize, value);
        }
        set.duplicate().get(value, 0, set.limit());
        return set.limit();
    }

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        ByteBuffer p = parameter.duplicate().order(ByteOrder.nativeOrder());
        switch (p.getInt(0)) {
            case Equalizer.PARAM_LEVEL_RANGE:
                return Optional.of(ByteBuffer.wrap(AudioEffect.concatArrays(
                        AudioEffect.shortToByteArray((short) -1500), AudioEffect.shortToByteArray((short) 1500))));
            case Equalizer.PARAM_CENTER_FREQ:
                return Optional.of(ByteBuffer.wrap(AudioEffect.intToByteArray(CENTRE_FREQUENCIES[p.getInt(4)])));
            default:
                return super.getDefaultParameter(parameter);
        }
    }

    @Resetter
    public static void reset() {
        engines.clear();
    }
}
