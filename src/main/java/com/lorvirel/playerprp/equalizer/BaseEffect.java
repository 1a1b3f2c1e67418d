/*
 * Serializes an effect's name, strength and enabled state into a semicolon-separated string, and
 * restores strength and enabled state from such a string. Subclasses supply the getters and
 * setters. restoreFromString applies nothing unless the strength parses.
 */
package com.lorvirel.playerprp.equalizer;

public abstract class BaseEffect
implements AudioEffect {
    @Override
    public final String getSettings() {
        // Example output: "BassBoost;strength=500;enabled=true".
        return this.getName() + ";strength=" + this.getStrength() + ";enabled=" + this.isEnabled();
    }

    public final boolean restoreFromString(String settings) {
        if (settings == null) {
            return false;
        }
        int strengthIndex = settings.indexOf("strength=");
        if (strengthIndex == -1) {
            return false;
        }
        int endIndex = settings.indexOf(";", strengthIndex);
        // The value starts 9 characters after the key, which is the length of "strength=". It ends
        // at the next semicolon or at the end of the string.
        String strengthValue = endIndex != -1 ? settings.substring(strengthIndex + 9, endIndex) : settings.substring(strengthIndex + 9);
        short strength;
        try {
            strength = Short.parseShort(strengthValue);
        }
        catch (NumberFormatException numberFormatException) {
            // A strength that is not a number or does not fit in a short, such as "40000", rejects
            // the whole string.
            return false;
        }
        int enabledIndex = settings.indexOf("enabled=");
        // A missing enabled key leaves the effect disabled. Only "true", in any letter case,
        // enables it.
        boolean enabled = false;
        if (enabledIndex != -1) {
            int enabledEnd = settings.indexOf(";", enabledIndex);
            String enabledValue;
            if (enabledEnd != -1) {
                enabledValue = settings.substring(enabledIndex + 8, enabledEnd);
            } else {
                enabledValue = settings.substring(enabledIndex + 8);
            }
            try {
                enabled = Boolean.parseBoolean(enabledValue);
            }
            catch (NumberFormatException numberFormatException) {
                return false;
            }
        }
        // Both values are applied only after the strength has parsed, strength first.
        this.setStrength(strength);
        this.setEnabled(enabled);
        return true;
    }
}
