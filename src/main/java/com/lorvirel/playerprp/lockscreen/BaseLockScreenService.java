/*
 * Turns screen on/off broadcasts and telephony call-state changes into hook methods
 * (onServiceStarted, onScreenOff, onCallStarted, onCallRinging, onCallEnded, onUserPresent) that
 * do nothing here and that LockScreenService overrides. onStartCommand registers both screen
 * receivers and the call listener on its first run only, guarded by started. onDestroy undoes
 * whichever of those registrations happened. The call fields callState, ringing and offhook are
 * written by CallStateListener and read by subclasses.
 */
package com.lorvirel.playerprp.lockscreen;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.lorvirel.playerprp.utils.LocaleHelper;

public class BaseLockScreenService extends Service {

    /**
     * Lets onDestroy skip unregisterReceiver when registration never happened, since unregistering
     * a receiver that is not registered throws IllegalArgumentException.
     */
    protected boolean receiversRegistered = false;
    protected boolean dismissed = false;
    protected boolean started = false;
    // 42 means no call state has been reported yet
    protected int callState = 42;
    protected boolean ringing = false;
    protected boolean offhook = false;

    /**
     * Stays null until the first onStartCommand, so onDestroy can tell whether the call listener
     * needs removing.
     */
    private TelephonyManager telephonyManager = null;
    private PhoneStateListener phoneStateListener = new CallStateListener(this);
    private BroadcastReceiver screenOnReceiver = new ScreenOnReceiver(this);
    private BroadcastReceiver screenOffReceiver = new ScreenOffReceiver(this);


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.applyLanguage(newBase));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service can only be started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public void onServiceStarted() {
        // do nothing
    }

    public void onUserPresent() {
        // do nothing
    }

    public void onScreenOff() {
        // do nothing
    }

    public void onCallStarted() {
        // do nothing
    }

    public void onCallEnded() {
        // do nothing
    }

    public void onCallRinging() {
        // do nothing
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (receiversRegistered) {
            unregisterReceiver(screenOnReceiver);
            unregisterReceiver(screenOffReceiver);
            receiversRegistered = false;
        }

        if (telephonyManager != null) {

            // unregister the call listener
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // A second start command for the same instance returns here, so receivers, listener and
        // onServiceStarted are set up once.
        if (started) {
            // only start once
            return START_STICKY;
        }

        if (!receiversRegistered) {
            IntentFilter screenOnFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            IntentFilter screenOffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);

            registerReceiver(screenOnReceiver, screenOnFilter);
            registerReceiver(screenOffReceiver, screenOffFilter);
            receiversRegistered = true;

        }

        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        assert telephonyManager != null;
        // The first callback after this registration still finds callState at 42, which is how
        // CallStateListener knows to skip it.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        // The hook runs before started is set, inside the one-time setup path.
        onServiceStarted();
        started = true;


        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }
}
