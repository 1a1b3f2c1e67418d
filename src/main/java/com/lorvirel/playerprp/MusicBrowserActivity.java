/*
 * Entry activity that first obtains write access to external storage, then loads settings, applies
 * one-time migrations keyed on the stored app version, and either runs an upgrade task behind a
 * progress dialog or routes to the startup screen. Routing either launches BrowsingActivity and
 * finishes, or binds to the playback service through serviceConnection and keeps serviceToken for
 * unbinding in onDestroy. A running upgrade task survives rotation:
 * onRetainCustomNonConfigurationInstance hands it back, and initialize reattaches it to the new
 * activity instead of starting another.
 */
package com.lorvirel.playerprp;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.lorvirel.playerprp.artwork.ArtworkHelper2;
import com.lorvirel.playerprp.dialogs.PermissionInfoCallback;
import com.lorvirel.playerprp.dialogs.PermissionInfoDialog;
import com.lorvirel.playerprp.favorites.ArtworkCache;
import com.lorvirel.playerprp.favorites.FavoriteItem;
import com.lorvirel.playerprp.playlist.PlaylistAutoRestoreService;
import com.lorvirel.playerprp.settings.PlayerProSettings;
import com.lorvirel.playerprp.soundpack.CpuFeatures;
import com.lorvirel.playerprp.soundpack.DspPackLoader;
import com.lorvirel.playerprp.utils.LocaleHelper;

import java.util.ArrayList;

public class MusicBrowserActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback, PermissionInfoCallback {
    /**
     * Token from MusicUtils.bindToService; stays null unless a startup branch bound to the
     * service, and onDestroy unbinds only when it is set.
     */
    private ContextHolder serviceToken;

    /**
     * Set while an upgrade runs; returned from onRetainCustomNonConfigurationInstance so a
     * recreated activity can pick it up in initialize.
     */
    private ActivityStringCallback upgradeTask;
    PlayerProSettings settings;
    /**
     * Shown only during an upgrade; stays null if ProgressDialog.show threw, and onDestroy
     * dismisses and clears it.
     */
    ProgressDialog progressDialog;
    private ServiceConnection serviceConnection = new MusicBrowserConnection(this);

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.applyLanguage(newBase));
    }

    /**
     * Starts the artwork cache tasks, passing the music folder only when its activation setting is
     * on and null otherwise, then picks the first screen; the library extra overrides the stored
     * setting.
     */
    final void openStartupScreen() {
        String musicFolder = null;
        if (settings.isMusicFolderActivation()) {
            musicFolder = settings.getMusicFolder();
        }
        ArtworkHelper2.startCacheTasks(getApplicationContext(), musicFolder);

        // If we are explicitly told to go to the library
        if (getIntent().getBooleanExtra("library", false)) {
            openBrowsingScreen();
        } else {
            // Otherwise, we depend on the settings
            // Get the desired setting
            String startupScreen = settings.getStartupScreen();
            switch (startupScreen) {
                // An unrecognised setting value falls through to the library. The binding branches
                // neither start an activity nor finish this one here; they only store the token
                // for later unbinding.
                default:
                    openBrowsingScreen();
                    break;
                case "startup_player_if_queue":
                    serviceToken = MusicUtils.bindToService(this, serviceConnection);
                    break;
                case "startup_player_if_playing":
                    // Bind to the service only if it is already playing
                    if (MediaPlaybackService.playing) {
                        serviceToken = MusicUtils.bindToService(this, serviceConnection);
                    } else {
                        openBrowsingScreen();
                    }
                    break;
                case "startup_last_visited":
                    // Any stored last screen other than the library value, including null, leads
                    // to binding, because equals is called on the constant.
                    if ("startup_screen_last_library".equals(settings.getStartupScreenLast())) {
                        // Go to library
                        openBrowsingScreen();
                    } else {
                        serviceToken = MusicUtils.bindToService(this, serviceConnection);
                    }
                    break;
            }
        }
    }

    /**
     * Static helper taking the activity explicitly; it does nothing when no progress dialog
     * exists, for example when ProgressDialog.show failed.
     */
    static void setProgressMessage(MusicBrowserActivity activity, String message) {
        if (activity.progressDialog != null) {
            activity.progressDialog.setMessage(message);
        }
    }

    /**
     * Forwards the autoshuffle and browser extras (null when absent), clears activities above
     * BrowsingActivity, then finishes so this routing activity does not stay in the back stack.
     */
    final void openBrowsingScreen() {
        // Launch the library tab
        Intent intent = new Intent();
        intent.setClass(this, BrowsingActivity.class);
        intent.putExtra("autoshuffle", getIntent().getStringExtra("autoshuffle"));
        intent.putExtra("browser", getIntent().getStringExtra("browser"));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        MusicBrowserActivity.this.finish();
    }

    /**
     * Unlike openBrowsingScreen, forwards only autoshuffle and sets no CLEAR_TOP flag; it also
     * finishes the activity it is given.
     */
    static void openPlayerScreen(MusicBrowserActivity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, MediaPlaybackActivity.class);
        intent.putExtra("autoshuffle", activity.getIntent().getStringExtra("autoshuffle"));
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Runs only once write access is granted, from onCreate or onRequestPermissionsResult.
     * Settings must load first because every later step reads them, and each migration flushes its
     * changes before the next one runs.
     */
    private void initialize() {
        // Load settings
        settings = PlayerProSettings.forContext(this);

        StorageFolders.ensureFolders();

        // Schedule the playlist auto-restore service if it is enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && settings.isAutoRestorePlaylist()) {
            PlaylistAutoRestoreService.schedule(this);
        }

        // Check if the user wants to open a specific skin from the intent.
        String skinid = getIntent().getStringExtra("requestedskin");
        // A null or empty skin id leaves the current skin unchanged.
        if (skinid != null && skinid.length() != 0) {
            settings.setSkin(skinid);
            settings.flush();
        }

        // Mark the SD card warning as done, if it isn't already and the app
        // is installed on external storage.
        if (!settings.isSdcardWarningDone()) {
            try {
                PackageInfo info = getPackageManager().getPackageInfo(
                        getPackageName(), 0);
                // Marks the warning only when the install carries FLAG_EXTERNAL_STORAGE; an
                // internal install leaves it unmarked, so the check repeats on the next launch.
                if ((info.applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE) {
                    settings.markSdcardWarning();
                    settings.flush();
                }
            } catch (PackageManager.NameNotFoundException e1) {
                Log.e("MusicBrowserActivity", "Failed to set SD card warning: ", e1);
            }
        }

        // Check whether we have a new Android version
        int lastAndroidVersion = settings.getAndroidVersion();
        // Switches the notification layout only when crossing into Nougat: stored 23 and running
        // 26 passes, while stored 24 and running 26 fails the last test.
        if (Build.VERSION.SDK_INT > lastAndroidVersion
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && lastAndroidVersion < Build.VERSION_CODES.N) {
            settings.setStatusbarLargeNotifLayout("statusbar_large_notif_layout_album_nougat");
            settings.flush();
        }

        // Check if we are currently upgrading, i.e. whether the upgrade task
        // still exists (e.g. screen rotation change)
        Object upgradeTaskVar = getLastCustomNonConfigurationInstance();
        // A retained task means a recreation mid-upgrade: the task is repointed at this activity,
        // the dialog is rebuilt from its current name plus a percent sign, and the return skips
        // the migrations and a second task.
        if (upgradeTaskVar instanceof ActivityStringCallback) {
            upgradeTask = (ActivityStringCallback) upgradeTaskVar;
            upgradeTask.setActivity(this);
            String buildText = getString(R.string.dialog_upgrade_version);
            try {
                // A failing dialog is ignored here; the upgrade carries on without it.
                progressDialog = ProgressDialog.show(this, "", String.format(
                        buildText, upgradeTask.getName() + "%"), true,
                        false);
            } catch (Exception ignored) {
            }
            return;
        }

        // Check if we are upgrading to the new lockscreen settings
        int ver = settings.getVersion();
        // The ver > 0 test excludes a stored version of zero, so this lockscreen remap applies to
        // versions 1 to 109. A none widget becomes plus with the Android lockscreen on from Jelly
        // Bean MR2; native becomes plus with it always on; any other widget is kept and gets the
        // PlayerPro lockscreen.
        if (ver > 0 && ver < 110) {
            String currentWidget = settings.getLockscreenWidget();
            if ("none".equals(currentWidget)) {
                settings.setLockscreenWidget("plus");
                settings.setLockscreenPlayerPro(false);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    settings.setLockscreenAndroid(false);
                } else {
                    settings.setLockscreenAndroid(true);
                }
            } else if ("native".equals(currentWidget)) {
                settings.setLockscreenWidget("plus");
                settings.setLockscreenPlayerPro(false);
                settings.setLockscreenAndroid(true);
            } else {
                settings.setLockscreenPlayerPro(true);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    settings.setLockscreenAndroid(false);
                } else {
                    settings.setLockscreenAndroid(true);
                }
            }
            settings.flush();
        }

        // When upgrading from a version below 300, add up to three existing playlists,
        // or else recently added, top rated and most played.
        if (ver < 300) {
            ArtworkCache cache = ArtworkCache.getInstance(this);
            Cursor playlist = getContentResolver().query(
                    MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Playlists._ID,
                            MediaStore.Audio.Playlists.NAME},
                    null, null, null);
            // A null cursor or an empty playlist table adds three fixed entries using the ids -1,
            // -2 and -4 as they stand.
            if (playlist == null || playlist.getCount() <= 0) {
                String name = getString(R.string.recentlyadded);
                cache.addEntry(FavoriteItem.TYPE_PLAYLIST, name,
                        -1L, name, -1L, -1L);
                name = getString(R.string.toprated);
                cache.addEntry(FavoriteItem.TYPE_PLAYLIST, name,
                        -2L, name, -1L, -1L);
                name = getString(R.string.mostplayed);
                cache.addEntry(FavoriteItem.TYPE_PLAYLIST, name,
                        -4L, name, -1L, -1L);
            } else {
                // Takes at most the first three rows in the provider's default order; moveToNext
                // runs before the bound test, so a fourth row is reached but not read.
                for (int i = 0; playlist.moveToNext() && i < 3; i++) {
                    long id = playlist.getLong(0);
                    String name = playlist.getString(1);
                    cache.addEntry(FavoriteItem.TYPE_PLAYLIST, name, id, name, -1L, -1L);
                }
            }
            // Closed after both branches, guarded because the query may return null.
            if (playlist != null) {
                playlist.close();
            }
            // Add the search tab, if upgrading from a version below 300.
            if (ver > 0) {
                ArrayList<Integer> list = settings.getTabs();
                list.add(0, R.id.searchtab);
                settings.setTabs(list);
                settings.flush();
            }
        }

        if (ver > 0 && ver < 328) {
            settings.markDspEqMigrated();
            settings.flush();
        }

        // Also runs when ver is 0: a high-end CPU gets 32-bit output with the EQ effect off, any
        // other CPU the reverse.
        if (ver < 328) {
            boolean highEnd = CpuFeatures.isHighEndCpu();

            settings.setEffectEq(!highEnd);
            settings.setUse32bitOutput(highEnd);

            settings.flush();
        }

        if (ver > 0 && ver < 333 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            settings.setStatusbarLargeNotifLayout("statusbar_large_notif_layout_album_nougat");
            settings.flush();
        }

        // For each browser with automatic art download on, calls its disable…WifiOnly setter;
        // browsers with download off are left unchanged.
        if (ver > 0 && ver < 342) {
            if (settings.isAlbumBrowserAutoArtDownload()) {
                settings.disableAlbumBrowserAutoArtDownloadWifiOnly();
            }
            if (settings.isArtistBrowserAutoArtDownload()) {
                settings.disableArtistBrowserAutoArtDownloadWifiOnly();
            }
            if (settings.isComposerBrowserAutoArtDownload()) {
                settings.disableComposerBrowserAutoArtDownloadWifiOnly();
            }
            if (settings.isGenreBrowserAutoArtDownload()) {
                settings.disableGenreBrowserAutoArtDownloadWifiOnly();
            }
            settings.flush();
        }

        // The migrations above have run: they run again only after the next version change.
        settings.migrateToCurrentVersion();

        // Run the upgrade task when upgrading from a version below 108 or when the DSP pack needs it.
        boolean requiresUpgrade = DspPackLoader.needsInstall(this, settings);
        // ver still holds the value read before migrateToCurrentVersion, so this test sees the
        // pre-migration version; in this branch the startup screen is not opened here.
        if ((ver > 0 && ver < 108) || requiresUpgrade) {
            String buildText = getString(R.string.dialog_upgrade_version);
            try {
                // If showing fails the error is logged and progressDialog stays null; the task
                // still starts.
                progressDialog = ProgressDialog.show(this, "", String.format(
                        buildText, ""), true, false);
            } catch (Exception ex) {
                Log.e("MusicBrowserActivity", "Failed to show progress dialog: ", ex);
            }

            upgradeTask = new ActivityStringCallback(this, String.format(
                    getString(R.string.dialog_upgrade_version), ""));
            // The task gets the application context; it reaches the activity only through
            // upgradeTask, which setActivity repoints after recreation.
            new UpgradeTask(getApplicationContext(), ver, requiresUpgrade, upgradeTask).execute();
        } else {
            // Open the right screen, dependent on the settings.
            openStartupScreen();
        }
    }

    /**
     * PermissionInfoCallback method; it requests with code 0, the only code
     * onRequestPermissionsResult handles.
     */
    @Override
    public final void onAcknowledged() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                0);
    }

    /**
     * initialize runs here only if the API level is below Jelly Bean or the permission is already
     * held; otherwise it waits for onRequestPermissionsResult.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Check for write permission before initializing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && ContextCompat
                .checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Show the rationale if needed.
            if (ActivityCompat
                    .shouldShowRequestPermissionRationale(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                // Removes a previous dialog with the same tag in the same transaction, so a
                // recreation does not stack two copies; setCancelable(false) keeps back presses
                // and outside taps from closing it.
                Fragment prev = fm.findFragmentByTag("PermissionDeniedFragment");
                if (prev != null) {
                    fragmentTransaction.remove(prev);
                }
                PermissionInfoDialog permissionDialog = PermissionInfoDialog.newInstance();
                permissionDialog.setCancelable(false);
                permissionDialog.show(fragmentTransaction, "PermissionDeniedFragment");
            } else {
                // Otherwise request it and initialize when it is granted.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        0);
            }
        }

        // If we are below API 16 or if the permission is already
        // granted, do initialization.
        else {
            initialize();
        }
    }

    @Override
    public void onDestroy() {
        // Unbinds only if a startup branch bound, and dismisses the dialog so it is not left
        // attached to a destroyed activity.
        if (serviceToken != null) {
            MusicUtils.unbindFromService(serviceToken);
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],
                                           int[] grantResults) {
        // Only request code 0 is used, from onCreate and onAcknowledged; a cancelled request
        // yields empty arrays, which are treated as a denial.
        switch (requestCode) {
            case 0: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.i("MusicBrowserActivity", "Write access permission to external storage has been granted");

                    // Permission granted. Do initialization.
                    initialize();
                } else {
                    Log.e("MusicBrowserActivity", "Write access permission to external storage has been denied!");

                    // Without write access the activity closes instead of initializing.
                    finish();
                }
                break;
            }
        }

    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Returned by getLastCustomNonConfigurationInstance in initialize; null when no upgrade task was
        // started.
        return upgradeTask;
    }
}
