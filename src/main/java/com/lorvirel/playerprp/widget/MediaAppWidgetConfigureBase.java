/*
 * Runs the configuration screen for a home-screen player widget. It reads the widget id from the
 * launching intent, hosts a settings fragment supplied by a subclass, and decides what result the
 * widget host receives. The result starts as RESULT_CANCELED and becomes RESULT_OK only in
 * returnWidgetResult. That method runs once write access to external storage is granted, or at
 * once when access is already held or the device is below Jelly Bean. It then binds the playback
 * service, whose connection passes the service to the fragment. Save only finishes the activity,
 * returning whichever result was last set.
 */
package com.lorvirel.playerprp.widget;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Button;

import com.lorvirel.playerprp.ContextHolder;
import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.dialogs.PermissionInfoCallback;
import com.lorvirel.playerprp.dialogs.PermissionInfoDialog;
import com.lorvirel.playerprp.settings.PlayerProSettings;
import com.lorvirel.playerprp.skin.SkinHelper;
import com.lorvirel.playerprp.utils.LocaleHelper;

public abstract class MediaAppWidgetConfigureBase extends AppCompatActivity 
                    implements ActivityCompat.OnRequestPermissionsResultCallback, PermissionInfoCallback {

    /**
     * Created in onCreate from the loaded settings and used to apply the skin theme to this
     * activity.
     */
    private SkinHelper layoutHelper;
    /**
     * Package-private so ConfigServiceConnection can hand the bound service to it. In onCreate it
     * is either newly created or looked up in the container after the activity is recreated.
     */
    WidgetConfigFragmentBase fragment;
    private PlayerProSettings settings;
    /**
     * Built once per activity instance, so its callbacks always reach this activity's fragment.
     */
    private ServiceConnection serviceConnection = new ConfigServiceConnection(this);
    /**
     * Keeps its default 0 when the intent carries no extras. 0 equals
     * AppWidgetManager.INVALID_APPWIDGET_ID, so onCreate then finishes early.
     */
    private int appWidgetId;
    /**
     * Set only by returnWidgetResult; it stays null otherwise, and onDestroy unbinds only when it
     * is set.
     */
    private ContextHolder serviceToken;
    /**
     * Set once a permission request has gone out, either directly or through onAcknowledged. It is
     * saved across recreation, so a restored activity waits for the pending result instead of
     * asking again.
     */
    private boolean permissionRequested;

    /**
     * The returned fragment is placed in settings_container and receives the widget id under the
     * "appwidgetid" argument key.
     */
    public abstract WidgetConfigFragmentBase createFragment();
    
    public abstract String getTitleText();

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is routed through LocaleHelper before it is attached, so this
        // activity's resources resolve in the language that helper applies.
        super.attachBaseContext(LocaleHelper.applyLanguage(newBase));
    }
    
    @Override
    public final void onAcknowledged() {
        // Reached when the rationale dialog is acknowledged. The flag is set before the request so
        // a recreation during the system prompt does not request again. Request code 0 is what
        // onRequestPermissionsResult matches.
        this.permissionRequested = true;
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
    }
    
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // Return RESULT_CANCELED by default so if the user exits, the
        // widget is not added.
        Intent resultValue = new Intent();
        // The id is attached even to the cancelled result, so the host knows which widget the
        // answer concerns.
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_CANCELED, resultValue);

        // Exit if no widget ID was specified
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            // Finishes with the RESULT_CANCELED set just above, so an id-less launch adds no
            // widget.
            finish();
            return;
        }
        getWindow().setFormat(PixelFormat.RGBA_8888);
        settings = PlayerProSettings.forContext(this);
        layoutHelper = new SkinHelper(this, settings);
        // The layout handed over here holds settings_container and configure_save, which the steps
        // below look up.
        layoutHelper.applyActivityTheme(this, R.layout.configure_appwidget);
        // Set the title shown in the action bar
        getSupportActionBar().setTitle(getTitleText());
        
        // On recreation the fragment manager has already restored the fragment. Creating another
        // here would add a duplicate, so the restored one is looked up instead.
        if (icicle == null)
        {
            fragment = createFragment();
            Bundle args = new Bundle();
            args.putInt("appwidgetid", appWidgetId);
            fragment.setArguments(args);

            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.settings_container, fragment)
                    .commit();
        } else
        {
            fragment = (WidgetConfigFragmentBase) getSupportFragmentManager().findFragmentById(R.id.settings_container);
            // Restores the flag written in onSaveInstanceState; it is absent and false on a fresh
            // start.
            permissionRequested = icicle.getBoolean("permissionrequested");
        }
        ((Button)findViewById(R.id.configure_save)).setOnClickListener(new CloseOnClickListener(this));
        
        // The runtime check only applies from Jelly Bean on. Below that, or when access is already
        // granted, the else branch accepts the widget immediately.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED)
        {
            // If a request is already pending, nothing is done here; the outcome arrives through
            // onRequestPermissionsResult.
            if (!permissionRequested)
            {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, 
                        Manifest.permission.WRITE_EXTERNAL_STORAGE))
                {
                    // Any dialog still shown under the same tag is removed in the same transaction
                    // that shows the new one, so at most one is on screen.
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    Fragment prev = fragmentManager.findFragmentByTag("PermissionDeniedFragment");
                    if (prev != null) {
                        fragmentTransaction.remove(prev);
                    }
                    PermissionInfoDialog permissionInfoDialog = PermissionInfoDialog.newInstance();
                    // Made non-cancelable so the only way on is acknowledging it, which calls
                    // onAcknowledged.
                    permissionInfoDialog.setCancelable(false);
                    permissionInfoDialog.show(fragmentTransaction, "PermissionDeniedFragment");
                } else
                {
                    this.permissionRequested = true;
                    // No explanation needed, we can request the permission.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                }
            }
        } else
        {
            returnWidgetResult();
        }
    }

    /**
     * Switches the result to RESULT_OK and starts the service binding. It is called from onCreate
     * when access is already available, or after a granted request.
     */
    private void returnWidgetResult()
    {
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_OK, resultValue);

        // The token is kept so onDestroy can release the binding. When binding completes,
        // ConfigServiceConnection passes the service to the fragment.
        serviceToken = MusicUtils.bindToService(this, serviceConnection);
    }
    
    @Override
    public void onDestroy() {
        // Still null when the id was invalid or access was never granted, so there is nothing to
        // unbind.
        if (serviceToken != null)
        {
            MusicUtils.unbindFromService(serviceToken);
        }
        super.onDestroy();
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) {
        // Both request paths use code 0, so this branch handles either one.
        if (requestCode == 0)
        {
            // Request for external storage permission
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i("MediaAppWidgetConfigureBase", "Read access permission to external storage has been granted");
                returnWidgetResult();
            } else {
                // Permission request was denied. Nothing we can do here
                Log.e("MediaAppWidgetConfigureBase", "Read access permission to external storage has been denied!");
                // Finishing here leaves the RESULT_CANCELED from onCreate in place, so the widget
                // is not added.
                finish();
            }
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle icicle)
    {
        super.onSaveInstanceState(icicle);
        // Paired with the read in onCreate, so permission state survives rotation and other
        // recreation.
        icicle.putBoolean("permissionrequested", permissionRequested);
    }
}
