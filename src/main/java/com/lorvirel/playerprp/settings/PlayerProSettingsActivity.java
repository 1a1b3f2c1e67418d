/*
 * Hosts the settings preference fragment and handles navigation within it. onCreate counts the
 * instance, optionally goes fullscreen, loads settings, applies the skinned layout, and adds the
 * root fragment only on a first launch. Opening a nested screen is matched by key to a runnable,
 * which is posted after the short animation time. The Up button clears the whole fragment back
 * stack or finishes the activity. onActivityResult turns a returned document tree URI into a
 * persistable permission.
 */
package com.lorvirel.playerprp.settings;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceScreen;
import android.util.Log;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.skin.SkinHelper;
import com.lorvirel.playerprp.utils.LocaleHelper;

public class PlayerProSettingsActivity extends AppCompatActivity
        implements PreferenceFragmentCompat.OnPreferenceStartScreenCallback {
    /**
     * Bound to the looper of the thread that constructs the activity, so posted screen runnables
     * run there.
     */
    private final Handler handler = new Handler();

    private PlayerProSettings settingsManager;
    SkinHelper layoutHelper;
    private boolean fullscreen;

    @Override
    public final boolean onPreferenceStartScreen(PreferenceFragmentCompat caller,
            final PreferenceScreen preferenceScreen) {
        Runnable screenRunnable;
        // Each recognised key selects its own runnable, which receives this activity and the
        // requested screen.
        if ("music_library".equals(preferenceScreen.getKey())) {
            screenRunnable = new OpenMusicLibrarySettingsRunnable(this,
                        preferenceScreen);
        } else if ("browsers".equals(preferenceScreen.getKey())) {
            screenRunnable = new OpenBrowsersSettingsRunnable(this,
                    preferenceScreen);
        } else if ("look_and_feel_settings".equals(preferenceScreen.getKey())) {
            screenRunnable = new OpenLookAndFeelSettingsRunnable(this,
                    preferenceScreen);
        } else if ("lockscreen_settings".equals(preferenceScreen.getKey())) {
            screenRunnable = new OpenLockscreenSettingsRunnable(this,
                    preferenceScreen);
        } else if ("audio_settings".equals(preferenceScreen.getKey())) {
            screenRunnable = new OpenAudioSettingsRunnable(this,
                    preferenceScreen);
        } else if ("headset_settings".equals(preferenceScreen.getKey())) {
            screenRunnable = new OpenHeadsetSettingsRunnable(this,
                    preferenceScreen);
        } else if ("shake_settings".equals(preferenceScreen.getKey())) {
            screenRunnable = new OpenShakeSettingsRunnable(this,
                    preferenceScreen);
        } else if ("advanced_settings".equals(preferenceScreen.getKey())) {
            screenRunnable = new OpenAdvancedSettingsRunnable(this,
                    preferenceScreen);
        } else {
            // Unknown keys are reported as unhandled, and nothing is posted.
            return false;
        }
        final Resources res = getResources();
        final int shortAnimTime = res
                .getInteger(android.R.integer.config_shortAnimTime);
        // The switch happens config_shortAnimTime milliseconds later, not inside the click
        // callback, and the runnable keeps the activity referenced until it runs.
        handler.postDelayed(screenRunnable, shortAnimTime);
        return true;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Resources resolved later through this activity come from the context that
        // LocaleHelper.applyLanguage returns.
        super.attachBaseContext(LocaleHelper.applyLanguage(base));
    }

    @TargetApi(21)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // Only request code 42 is handled; other results go no further than the base class.
        if (requestCode == 42) {
            if (resultCode == RESULT_OK) {
                Uri uri = resultData.getData();
                // Make permission persistent
                int flags = Intent.FLAG_GRANT_READ_URI_PERMISSION |
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                ContentResolver resolver = getContentResolver();
                // Taking both read and write grants persistably keeps access to the tree after the
                // app restarts.
                resolver.takePersistableUriPermission(uri, flags);
                Log.i("PlayerProSettingsActivity",
                        "Added root folder to persistable Uri permissions: " + uri.toString());
                // A duration of 0 is Toast.LENGTH_SHORT.
                Toast.makeText(this, getString(R.string.edittrack_error_notify_success), 0).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PlayerProSettings.incrementInstanceCount();

        fullscreen = getIntent().getBooleanExtra("fullscreen", false);
        // The flag is set before the theme and content view are applied, so the first layout pass
        // already runs without the status bar.
        if (fullscreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        settingsManager = PlayerProSettings.forContext(this,
                true);
        layoutHelper = new SkinHelper(this,
                settingsManager);
        layoutHelper.applyActivityTheme(this, R.layout.settings);

        // On recreation the FragmentManager restores the existing fragment, so replacing it again
        // would discard that restored instance and its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.settings_container,
                            new PlayerProPreferenceFragment())
                    .commit();
        }

        // Set up front, so the caller receives RESULT_OK however this activity finishes, unless a
        // later call changes it.
        setResult(RESULT_OK, new Intent());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                // Popping inclusively from null removes every entry, so from two nested screens
                // deep one press returns straight to the top-level list.
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } else {
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
