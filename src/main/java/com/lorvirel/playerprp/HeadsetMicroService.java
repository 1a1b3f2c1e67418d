package com.lorvirel.playerprp;

import android.app.Service;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.lorvirel.playerprp.settings.PlayerProSettings;
import com.lorvirel.playerprp.utils.LocaleHelper;

/**
 * Keeps the wired and Bluetooth headset receivers registered for as long as the service lives.
 */
public class HeadsetMicroService extends Service {
    /**
     * The headset plug events BroadcastReceiver.
     */
    private BroadcastReceiver headsetPlugReceiver = new PhoneStateReceiver(HeadsetMicroService.this);

    /**
     * The bluetooth connect events BroadcastReceiver.
     */
    private BroadcastReceiver bluetoothReceiver = new BluetoothStateReceiver(HeadsetMicroService.this);

    /**
     * Variable holding the PRP settings. Initialized in onCreate.
     */
    PlayerProSettings settings;

    /**
     * Starts playback through the MediaPlaybackService.
     */
    static void startPlayback(Context context) {
        // Static and takes any Context, so callers need no service instance.
        Intent intent = new Intent(context, MediaPlaybackService.class);
        intent.setAction("com.lorvirel.playerprp.musicservicecommand.play");
        context.startService(intent);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Routes the base context through LocaleHelper.applyLanguage before the service uses it.
        super.attachBaseContext(LocaleHelper.applyLanguage(newBase));
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Started service only; binding is not supported.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the receivers are registered below.
        settings = PlayerProSettings.forContext(getApplicationContext());

        // Listen for wired headset plug events.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headsetPlugReceiver, filter);

        // If there is no Bluetooth support, don't try to register the receiver.
        if (BluetoothAdapter.getDefaultAdapter() != null) {
            IntentFilter btFilter = new IntentFilter();
            btFilter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
            registerReceiver(bluetoothReceiver, btFilter);
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(headsetPlugReceiver);

        // If there is no Bluetooth support, we need not try to unregister it.
        if (BluetoothAdapter.getDefaultAdapter() != null) {
            unregisterReceiver(bluetoothReceiver);
        }

        super.onDestroy();
    }

}
