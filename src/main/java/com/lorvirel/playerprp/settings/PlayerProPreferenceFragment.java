package com.lorvirel.playerprp.settings;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.Preference;

import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.skin.SkinHelper;

/**
 * PlayerPro settings fragment
 */
public final class PlayerProPreferenceFragment extends android.support.v7.preference.x {
    @Override
    public void a(String s) {
        a(R.xml.playerpro_settings);
    }

    // Set the icons for preferences at runtime
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host must be PlayerProSettingsActivity; any other host throws ClassCastException
        // here.
        PlayerProSettingsActivity activity = (PlayerProSettingsActivity) getActivity();
        SkinHelper layoutHelper = activity.layoutHelper;

        // The CharSequence cast selects that overload instead of this class's a(String), which
        // returns nothing. Every key used below must exist in the settings XML.
        Preference rateApp = a((CharSequence) "rate_playerpro");
        rateApp.a(layoutHelper.getRateIcon());
        rateApp.a(new RateAppClickListener(this));

        Preference faq = a((CharSequence) "faq_playerpro");
        faq.a(layoutHelper.getFaqIcon());
        faq.a(new FaqClickListener(this));

        Preference forum = a((CharSequence) "forum_playerpro");
        forum.a(layoutHelper.getForumIcon());
        forum.a(new ForumClickListener(this));

        Preference translations = a((CharSequence) "translations_playerpro");
        translations.a(layoutHelper.getTranslateIcon());
        translations.a(new TranslationsClickListener(this));

        // These entries only receive icons here and get no click listener.
        a((CharSequence) "music_library").a(layoutHelper.getMusicLibraryIcon());
        a((CharSequence) "browsers").a(layoutHelper.getBrowsersIcon());
        a((CharSequence) "look_and_feel_settings").a(layoutHelper.getLookFeelIcon());
        a((CharSequence) "lockscreen_settings").a(layoutHelper.getLockscreenIcon());
        a((CharSequence) "audio_settings").a(layoutHelper.getAudioIcon());
        a((CharSequence) "headset_settings").a(layoutHelper.getHeadsetIcon());
        a((CharSequence) "shake_settings").a(layoutHelper.getShakerIcon());
        a((CharSequence) "advanced_settings").a(layoutHelper.getAdvancedIcon());

        Preference releaseNotes = a((CharSequence) "release_notes");
        releaseNotes.a(layoutHelper.getHelpIcon());
        releaseNotes.a(new ReleaseNotesClickListener(this));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set title on the action bar
        AppCompatActivity actionBarActivity = (AppCompatActivity) getActivity();
        // getSupportActionBar returns null when the theme has no action bar, so the host must
        // provide one.
        ActionBar ab = actionBarActivity.getSupportActionBar();
        ab.setTitle(R.string.playerpro_settings);
    }
}
