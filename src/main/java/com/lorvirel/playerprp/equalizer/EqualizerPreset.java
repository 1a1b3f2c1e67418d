/*
 * Holds one preset's name, preamp, band levels and manual flag, and converts it to and from one
 * comma-separated line. Identity is the name alone: equals, hashCode and compareTo read only name,
 * so list lookups in the equalizer match by name. The fields are public and mutable, and the band
 * array is stored as passed, not copied.
 */
package com.lorvirel.playerprp.equalizer;

import java.util.ArrayList;
import java.util.List;

final class EqualizerPreset implements Comparable {

    public String name;
    public short[] bands;
    public short preamp;
    /**
     * Marks the preset that the equalizer refuses to rename or delete.
     */
    public boolean isManual;

    public EqualizerPreset(final String name, final short preamp, final short[] bands, final boolean isManual) {
        this.name = name;
        this.bands = bands;
        this.preamp = preamp;
        this.isManual = isManual;
    }

    /**
     * Case-sensitive ordering by name; an argument of another type throws ClassCastException.
     */
    @Override
    public final int compareTo(final Object other) {
        final String otherName = ((EqualizerPreset) other).name;
        return this.name.compareTo(otherName);
    }

    @Override
    public final boolean equals(final Object other) {

        if (this == other) {
            return true;
        }
        if (!(other instanceof EqualizerPreset)) {
            return false;
        }

        final EqualizerPreset p = (EqualizerPreset) other;
        return this.name.equals(p.name);
    }

    @Override
    public final int hashCode() {
        return this.name.hashCode();
    }

    // name,isManual,preamp,0,1,2,...
    public static EqualizerPreset parse(final String line) {
        // Example: "Flat,false,500,0,0" gives name Flat, isManual false, preamp 500 and bands [0,
        // 0]. A line with fewer than three commas makes substring throw.
        int position = 0;
        int index = line.indexOf(",");

        final String name = line.substring(position, index);
        position = index + 1;

        index = line.indexOf(',', position);

        final boolean isManual = Boolean.parseBoolean(line.substring(position, index));
        position = index + 1;

        index = line.indexOf(',', position);

        final short preamp = Short.parseShort(line.substring(position, index));
        position = index + 1;

        final List bands = new ArrayList();

        // The band count comes from the line, one band per remaining comma-separated field.
        for (index = line.indexOf(',', position); index != -1;) {
            bands.add(Short.valueOf(line.substring(position, index)));
            position = index + 1;
            index = line.indexOf(',', position);
        }

        // The last band has no trailing comma, so the rest of the line is read as the final value.
        bands.add(Short.valueOf(line.substring(position)));

        final short bandLevels[] = new short[bands.size()];

        for (int i = 0; i < bands.size(); i++) {
            bandLevels[i] = ((Short) bands.get(i)).shortValue();
        }

        return new EqualizerPreset(name, preamp, bandLevels, isManual);
    }

    /**
     * Writes the format parse reads; a name containing ',' would not split back correctly, which
     * isValidPresetName prevents.
     */
    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(name);
        sb.append(",");
        sb.append(isManual);
        sb.append(",");
        sb.append(preamp);
        sb.append(",");

        for (int i = 0; i < bands.length; i++) {
            sb.append(bands[i]);
            sb.append(",");
        }

        // Removes the comma after the last band, or after the preamp when there are no bands.
        sb.deleteCharAt(sb.length() - 1);

        return sb.toString();
    }

}
