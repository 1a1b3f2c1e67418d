/*
 * Turns a ListPreference into a multi-select dialog whose value is a comma-joined string of entry
 * values. When the dialog is prepared, the stored value is split and matched against the entry
 * values to fill selections, which MultiChoiceClickListener then updates on each tap. On a
 * positive close the checked values are joined again and stored if the change listener agrees.
 */
package com.lorvirel.playerprp.settings;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.ListPreferenceDialogFragmentCompat;

public final class MultiChoicePreferenceDialog extends ListPreferenceDialogFragmentCompat {
    /**
     * One flag per entry value at the same index, filled by setCheckedValues and updated by
     * MultiChoiceClickListener.
     */
    boolean[] selections;

    /**
     * Null selections take every value and the trailing comma is removed, so values a, b, c with
     * flags true, false, true give "a,c", and no selected value gives an empty string.
     */
    public static String buildSelectedValues(CharSequence[] values, boolean[] selections) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (selections == null || selections[i]) {
                sb.append(values[i]).append(",");
            }
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Only ever sets flags to true and keeps an existing array, so earlier true flags survive;
     * items are trimmed, so "a, b" marks a and b, and items matching no value are ignored.
     */
    private void setCheckedValues(CharSequence[] values, CharSequence selectedValues) {
        if (this.selections == null) {
            this.selections = new boolean[values.length];
        }
        String[] sa = selectedValues != null && !selectedValues.equals("")
                ? ((String) selectedValues).split(",")
                : null;
        if (sa != null) {
            for (int j = 0; j < sa.length; j++) {
                String s = sa[j].trim();
                for (int i = 0; i < values.length; i++) {
                    if (values[i].equals(s)) {
                        this.selections[i] = true;
                        break;
                    }
                }
            }
        }
    }

    public static MultiChoicePreferenceDialog newInstance(String preferenceKey) {
        MultiChoicePreferenceDialog f = new MultiChoicePreferenceDialog();
        Bundle b = new Bundle(1);
        b.putString("key", preferenceKey);
        f.setArguments(b);
        return f;
    }

    @Override
    protected final void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        ListPreference preference = (ListPreference) getPreference();
        CharSequence[] entries = preference.getEntries();
        CharSequence[] entryValues = preference.getEntryValues();

        if (entries == null || entryValues == null || entries.length != entryValues.length) {
            throw new IllegalStateException("ListPreference requires an entries array and an entryValues array which are both the same length");
        }

        // selections must be filled before setMultiChoiceItems, which takes it as the initial
        // checked states.
        setCheckedValues(entryValues, preference.getValue());
        builder.setMultiChoiceItems(entries, selections, new MultiChoiceClickListener(this));
    }

    @Override
    public final void onDialogClosed(boolean positiveResult) {
        ListPreference preference = (ListPreference) getPreference();
        CharSequence[] entryValues = preference.getEntryValues();
        // The joined string is written only on a positive result, and only when preference.callChangeListener
        // returns true for it.
        if (positiveResult && entryValues != null) {
            // If selections is still null, this joins every entry value.
            String value = buildSelectedValues(entryValues, selections);
            if (preference.callChangeListener((Object) value)) {
                // Set the new value.
                preference.setValue(value);
            }
        }
    }
}
