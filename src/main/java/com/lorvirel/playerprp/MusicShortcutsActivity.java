/*
 * Handles a shortcut launch: reads the play flags from the intent, makes sure write access to
 * external storage is granted, and only then loads settings and binds to the music service through
 * MusicShortcutsConnection. The permission path goes through a rationale dialog, whose
 * acknowledgement triggers the request, or straight to the request; the result either starts
 * playback setup or finishes the activity.
 */
package com.lorvirel.playerprp;

import android.Manifest;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.lorvirel.playerprp.dialogs.PermissionInfoCallback;
import com.lorvirel.playerprp.dialogs.PermissionInfoDialog;
import com.lorvirel.playerprp.settings.PlayerProSettings;
import com.lorvirel.playerprp.utils.LocaleHelper;

public class MusicShortcutsActivity extends FragmentActivity
    implements ActivityCompat.OnRequestPermissionsResultCallback,
    PermissionInfoCallback {

  /**
   * Stays null until initPlayback runs, which happens only with the permission held.
   */
  private ContextHolder serviceToken;
  private ServiceConnection serviceConnection = new MusicShortcutsConnection(this);
  boolean playAllExtra;
  boolean shuffleAllExtra;
  boolean playExtra;
  PlayerProSettings settings;

  /**
   * Reached only once the storage permission is held, from onCreate or from the permission result.
   */
  private void initPlayback() {
    settings = PlayerProSettings.forContext(this);
    // Bind to the service
    serviceToken = MusicUtils.bindToService(this, serviceConnection);
  }

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(LocaleHelper.applyLanguage(base));
  }

  /**
   * Called when the rationale dialog is acknowledged; request code 0 matches the check in
   * onRequestPermissionsResult.
   */
  @Override
  public final void onAcknowledged() {
    ActivityCompat.requestPermissions(this,
        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
        0);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    playExtra = getIntent().getBooleanExtra("play", false);
    playAllExtra = getIntent().getBooleanExtra("play_all", false);
    shuffleAllExtra = getIntent().getBooleanExtra("shuffle_all", false);
    // Below Jelly Bean the check is skipped and playback setup starts at once.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
        && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        != PackageManager.PERMISSION_GRANTED) {
      if (ActivityCompat.shouldShowRequestPermissionRationale(this,
          Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Any earlier copy of the dialog under the same tag is removed in the same transaction, so
        // only one is shown.
        Fragment infoDialog = fragmentManager.findFragmentByTag("PermissionDeniedFragment");
        if (infoDialog != null) {
          transaction.remove(infoDialog);
        }

        PermissionInfoDialog dialog = PermissionInfoDialog.newInstance();
        // Back presses and outside taps cannot dismiss the dialog.
        dialog.setCancelable(false);
        dialog.show(transaction, "PermissionDeniedFragment");
      } else {
        // No explanation needed, we can request the permission.
        ActivityCompat.requestPermissions(this,
            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
            0);
      }
    } else {
      initPlayback();
    }
  }

  @Override
  public void onDestroy() {
    // Null when the permission was never granted, so there is nothing to unbind.
    if (serviceToken != null) {
      MusicUtils.unbindFromService(serviceToken);
    }
    super.onDestroy();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    if (requestCode == 0) {
      // An empty result array, as when the request is interrupted, counts as denial and finishes
      // the activity.
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        Log.i("MusicShortcutsActivity", "Write access permission to external storage has been granted");
        initPlayback();
      } else {
        Log.e("MusicShortcutsActivity", "Write access permission to external storage has been denied!");
        finish();
      }
    }
  }
}
