/*
 * Keeps BrowsersPreferenceFragment.browserCount in step with the browser checkboxes and refuses to
 * let the last checked one be cleared.
 */
package com.lorvirel.playerprp.settings;

import android.support.v7.preference.Preference;

final class BrowserCheckChangeListener implements Preference.OnPreferenceChangeListener {
    final BrowsersPreferenceFragment owner;

    BrowserCheckChangeListener(BrowsersPreferenceFragment browsersPreferenceFragment) {
        owner = browsersPreferenceFragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference pref, Object newValue) {
        if ((boolean) newValue) {
            owner.browserCount++;
        } else {
            // At a count of 1, unchecking would leave no browser, so a non-cancelable warning
            // dialog is shown and false keeps the box checked and the count at 1.
            if (owner.browserCount < 2) {
                MinBrowsersDialogFragment fragment = new MinBrowsersDialogFragment();
                fragment.setCancelable(false);
                fragment.show(owner.getFragmentManager(), "MinBrowsersWarningFragment");
                return false;
            } else {
                owner.browserCount--;
            }
        }
        return true;
    }
}
