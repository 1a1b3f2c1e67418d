/*
 * Holds one named equalizer setting and converts it to and from a comma-separated text form. A
 * preset is either a device preset, stored only by its device index, or a custom curve with
 * presetIndex -1 and one level per band. Equality, hash and ordering all use only the name, so a
 * list lookup finds an entry by name whatever its levels are. toString and fromString mirror each
 * other field by field, and PresetEqualizer joins these strings with ';' to save its whole list.
 */
package com.lorvirel.playerprp.equalizer;

import java.util.ArrayList;

final class EqPreset implements Comparable {

    public String name;

    /**
     * -1 marks a custom curve held in bandLevels; any other value is the device's preset index,
     * and a preset parsed in that form has null bandLevels.
     */
    public short presetIndex;

    public short[] bandLevels;

    public boolean manual;

    /**
     * Carried through the text form unchanged as the second field.
     */
    public short legacyVersion;

    public EqPreset(String name, short[] bandLevels, short presetIndex, boolean manual) {
        this.name = name;
        this.bandLevels = bandLevels;
        this.presetIndex = presetIndex;
        this.manual = manual;
    }

    /**
     * Compares names only, so two presets with the same name and different levels are equal.
     */
    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof EqPreset)) {
            return false;
        }
        EqPreset p = (EqPreset) o;

        return this.name.equals(p.name);
    }

    @Override
    public final int hashCode() {
        return name.hashCode();
    }

    @Override
    public final int compareTo(Object o) {
        EqPreset p = (EqPreset) o;
        return name.compareTo(p.name);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(name);
        sb.append(",");
        sb.append(legacyVersion);
        sb.append(",");
        sb.append(presetIndex);
        // Only custom curves write the manual flag and their levels; a device preset is written as
        // just name, version and index.
        if (presetIndex == -1) {
            sb.append(",");
            sb.append(manual);
            sb.append(",");
            for (int ii = 0; ii < bandLevels.length; ii++) {
                sb.append(bandLevels[ii]);
                sb.append(",");
            }
            // Drops the comma left after the last level.
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Expects at least "name,version,index"; with fewer commas indexOf returns -1 and substring
     * throws. The name is read up to the first comma, so it cannot contain one.
     */
    public static EqPreset fromString(String data) {
        String name;
        int start = 0;
        int end = data.indexOf(",");

        name = data.substring(start, end);
        start = end + 1;
        end = data.indexOf(',', start);

        short legacyVersion = Short.valueOf(data.substring(start, end));

        start = end + 1;
        end = data.indexOf(',', start);
        // A fourth field exists only for custom curves, e.g. "Rock,0,-1,false,400,275,-75,150,300"
        // gives index -1, manual false and five levels.
        if (end != -1) {
            short index = Short.parseShort(data.substring(start, end));

            start = end + 1;
            end = data.indexOf(',', start);

            boolean manual = Boolean.parseBoolean(data.substring(start, end));
            ArrayList bandLevels = new ArrayList();
            start = end + 1;
            end = data.indexOf(',', start);
            while (end != -1) {
                bandLevels.add(Short.valueOf(data.substring(start, end)));

                start = end + 1;
                end = data.indexOf(',', start);
            }
            // The last level has no comma after it, so it is read to the end of the string.
            bandLevels.add(Short.valueOf(data.substring(start)));

            short[] eqLevels = new short[bandLevels.size()];
            for (int ii = 0; ii < bandLevels.size(); ii++) {
                eqLevels[ii] = ((Short) bandLevels.get(ii)).shortValue();
            }
            EqPreset preset = new EqPreset(name, eqLevels, index, manual);
            preset.legacyVersion = legacyVersion;
            return preset;
        } else {
            // Built-in preset: no band levels stored
            short index = Short.parseShort(data.substring(start));
            // For example "Pop,0,3" gives device preset 3 with null levels.
            EqPreset preset = new EqPreset(name, null, index, false);
            preset.legacyVersion = legacyVersion;
            return preset;
        }
    }
}
