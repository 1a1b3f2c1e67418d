/*
 * A title-less activity that asks its window to dismiss the keyguard and shows the dismisslayout
 * view. While it exists, it listens for ACTION_USER_PRESENT. On destroy, it releases the screen
 * wake lock held by WakeLockManager and unregisters its receiver. LockScreenService starts it when
 * a call ends with the screen on and the keyguard locked.
 */
package com.lorvirel.playerprp.lockscreen;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lorvirel.playerprp.R;

public class DismissActivity extends Activity {
    boolean userPresent = false;

    private BroadcastReceiver userPresentReceiver = new UserPresentReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hide the title bar and dismiss the keyguard
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        LayoutInflater mInflater = LayoutInflater.from(this);
        View mView = mInflater.inflate(R.layout.dismisslayout, null);

        setContentView(mView);
        // register our interest in hearing about the user being present
        IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
        // Registered in onCreate and unregistered in onDestroy, so the receiver lives exactly as
        // long as the activity.
        registerReceiver(userPresentReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        WakeLockManager.releaseScreenLock();
        unregisterReceiver(userPresentReceiver);
    }
}
