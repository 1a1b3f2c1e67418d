package com.lorvirel.playerprp.settings;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.Preference;

import com.lorvirel.playerprp.R;

/**
 * Fragment to show Shake settings
 */
public final class ShakeSettingsFragment extends android.support.v7.preference.x {
    @Override // android.support.v7.preference.x
    public final void a(String name) {
        // Both checkboxes get listeners that push the new value to the playback service when it is
        // running.
        b(name);
        ((CheckBoxPreference) a((CharSequence) "use_shake")).a(new ShakeEnabledListener(this));
        ((CheckBoxPreference) a((CharSequence) "shake_pause_upsidedown")).a(new PauseUpsideDownListener(this));
    }

    @Override // android.support.v7.preference.x
    public final void b(Preference preference) {
        DialogFragment f;
        String s = null;
        String str = preference.A();
        // Only ShakeSensitivityPreference gets its own dialog. Any other preference falls through
        // to super.b.
        if (preference instanceof ShakeSensitivityPreference) {
            f = ShakeSensitivityFragment.newInstance(str);
            s = "ShakeSensitivityPreferenceDialogFragmentCompat";
        } else {
            f = null;
        }
        if (f != null) {
            f.setTargetFragment(this, 0);
            f.show(getFragmentManager(), s);
            // Returns so super.b is not also called for a preference already handled.
            return;
        }
        super.b(preference);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        // Setting the title requires the host to be an AppCompatActivity with a support action
        // bar.
        super.onActivityCreated(savedInstanceState);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.shake_settings);
    }
}
