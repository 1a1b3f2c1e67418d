/*
 * Shows a loading message naming the stream's host and holds a music service binding only while in
 * the foreground, binding in onResume and unbinding in onPause. On pause a service that is not
 * playing is stopped and the stream receiver is unregistered.
 */
package com.lorvirel.playerprp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.Window;
import android.widget.TextView;

import com.lorvirel.playerprp.utils.LocaleHelper;

/**
 * Shows a loading screen while a stream is being started.
 */
public class StreamStarter extends Activity {

  BroadcastReceiver streamReceiver = new StreamCompletionReceiver(this);
  private ContextHolder serviceToken;

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(LocaleHelper.applyLanguage(base));
  }

  @Override
  public void onCreate(Bundle icicle) {
    super.onCreate(icicle);
    // Volume keys adjust music volume while this screen is up.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.streamstarter);
    // Expects the launching intent to carry a data URI; its host fills the loading text.
    String text = getString(R.string.streamloadingtext, getIntent().getData().getHost());
    TextView loadingText = (TextView)findViewById(R.id.streamloading);
    loadingText.setText(text);
  }

  @Override
  public void onPause() {
    if (MusicUtils.service != null) {
      try {
        if (!MusicUtils.service.isPlaying()) {
          MusicUtils.service.stop();
        }
      } catch (RemoteException e) {
        // ignore.
      }
    }
    try {
      // unregisterReceiver throws if the receiver is not registered; any exception here is ignored
      // so pausing continues.
      unregisterReceiver(streamReceiver);
    } catch (Exception e) {
      // ignore
    }
    MusicUtils.unbindFromService(serviceToken);
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    serviceToken = MusicUtils.bindToService(this, new StreamServiceConnection(this));
  }
}
