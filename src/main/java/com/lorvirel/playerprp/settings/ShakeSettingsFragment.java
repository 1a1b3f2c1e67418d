/*
 * Preference screen for the shake options. It loads the settings XML at the requested root and
 * attaches listeners that pass checkbox changes straight to the playback service. It opens a
 * ShakeSensitivityFragment for sensitivity preferences. Once the activity exists, it sets the
 * action bar title.
 */
package com.lorvirel.playerprp.settings;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.lorvirel.playerprp.R;

/**
 * Fragment to show Shake settings
 */
public final class ShakeSettingsFragment extends PreferenceFragmentCompat {
    @Override // PreferenceFragmentCompat
    public final void onCreatePreferences(Bundle savedInstanceState, String name) {
        // Loads the XML with the requested root before the lookups below, so that "use_shake" and
        // "shake_pause_upsidedown" can be found.
        setPreferencesFromResource(R.xml.playerpro_settings, name);
        ((CheckBoxPreference) findPreference("use_shake")).setOnPreferenceChangeListener(new ShakeEnabledListener(this));
        ((CheckBoxPreference) findPreference("shake_pause_upsidedown")).setOnPreferenceChangeListener(new PauseUpsideDownListener(this));
    }

    @Override // PreferenceFragmentCompat
    public final void onDisplayPreferenceDialog(Preference preference) {
        DialogFragment f;
        String s = null;
        String str = preference.getKey();
        // Only ShakeSensitivityPreference gets a custom dialog. Every other preference leaves f
        // null and falls through to the default handling.
        if (preference instanceof ShakeSensitivityPreference) {
            f = ShakeSensitivityFragment.newInstance(str);
            s = "ShakeSensitivityPreferenceDialogFragmentCompat";
        } else {
            f = null;
        }
        if (f != null) {
            // PreferenceDialogFragmentCompat finds its preference through the target fragment, so
            // the dialog needs this fragment as its target before it is shown.
            f.setTargetFragment(this, 0);
            f.show(getFragmentManager(), s);
            // Returns early so that the superclass does not also try to show a dialog for the same
            // preference.
            return;
        }
        super.onDisplayPreferenceDialog(preference);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        // Runs after the activity is created because the title is set through the host activity's
        // support action bar.
        super.onActivityCreated(savedInstanceState);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.shake_settings);
    }
}
