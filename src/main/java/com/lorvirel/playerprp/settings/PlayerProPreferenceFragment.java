/*
 * Top-level settings screen. onCreatePreferences loads the full settings XML; onActivityCreated
 * then gives the entries below icons from the host activity's SkinHelper and attaches click
 * listeners to the rate, FAQ, forum, translations and release-notes entries. Each listener keeps
 * this fragment so it can start its intent and build toasts. onResume sets the action bar title
 * each time the fragment resumes.
 */
package com.lorvirel.playerprp.settings;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.skin.SkinHelper;

/**
 * PlayerPro settings fragment
 */
public final class PlayerProPreferenceFragment extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String s) {
        // The rootKey argument is not passed on, so the whole playerpro_settings hierarchy is
        // loaded.
        addPreferencesFromResource(R.xml.playerpro_settings);
    }

    // Set the icons for preferences at runtime
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast fails with ClassCastException under any other host; layoutHelper supplies the
        // skin's icons.
        PlayerProSettingsActivity activity = (PlayerProSettingsActivity) getActivity();
        SkinHelper layoutHelper = activity.layoutHelper;

        // Every key used below must exist in the settings XML.
        Preference rateApp = findPreference("rate_playerpro");
        // A key missing from the XML makes findPreference return null and this call throw
        // NullPointerException.
        rateApp.setIcon(layoutHelper.getRateIcon());
        // Each listener receives this fragment so it can call startActivity and getString on it.
        rateApp.setOnPreferenceClickListener(new RateAppClickListener(this));

        Preference faq = findPreference("faq_playerpro");
        faq.setIcon(layoutHelper.getFaqIcon());
        faq.setOnPreferenceClickListener(new FaqClickListener(this));

        Preference forum = findPreference("forum_playerpro");
        forum.setIcon(layoutHelper.getForumIcon());
        forum.setOnPreferenceClickListener(new ForumClickListener(this));

        Preference translations = findPreference("translations_playerpro");
        translations.setIcon(layoutHelper.getTranslateIcon());
        translations.setOnPreferenceClickListener(new TranslationsClickListener(this));

        // These entries get icons only; no click listener is attached to them here.
        findPreference("music_library").setIcon(layoutHelper.getMusicLibraryIcon());
        findPreference("browsers").setIcon(layoutHelper.getBrowsersIcon());
        findPreference("look_and_feel_settings").setIcon(layoutHelper.getLookFeelIcon());
        findPreference("lockscreen_settings").setIcon(layoutHelper.getLockscreenIcon());
        findPreference("audio_settings").setIcon(layoutHelper.getAudioIcon());
        findPreference("headset_settings").setIcon(layoutHelper.getHeadsetIcon());
        findPreference("shake_settings").setIcon(layoutHelper.getShakerIcon());
        findPreference("advanced_settings").setIcon(layoutHelper.getAdvancedIcon());

        Preference releaseNotes = findPreference("release_notes");
        releaseNotes.setIcon(layoutHelper.getHelpIcon());
        releaseNotes.setOnPreferenceClickListener(new ReleaseNotesClickListener(this));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set title on the action bar
        AppCompatActivity actionBarActivity = (AppCompatActivity) getActivity();
        // getSupportActionBar returns null under a theme without an action bar, which would make
        // the next line throw.
        ActionBar ab = actionBarActivity.getSupportActionBar();
        ab.setTitle(R.string.playerpro_settings);
    }
}
