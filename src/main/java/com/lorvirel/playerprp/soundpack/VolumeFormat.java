/*
 * Formats a volume without decimals when it is whole and with one decimal otherwise, using the
 * default locale: 3.0 gives "3" and 2.5 gives "2.5".
 */
package com.lorvirel.playerprp.soundpack;

public final class VolumeFormat {
    public static String formatVolume(float volume) {
        return (volume % 1 == 0) ? String.format("%.0f", volume) : String.format("%.1f", volume);
    }
}
