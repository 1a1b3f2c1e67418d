package com.lorvirel.playerprp;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import com.android.providers.media.MediaProvider;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: runs the program under Robolectric as a phone would. It does the device's part
 * only: grants the permissions the manifest asks for, initializes WorkManager as the manifest's
 * initializer would, sets up the media store (the stand-in in stubs/) over the --music folder,
 * starts the launcher activity (or the activity, action, data and extras given), follows each
 * activity the app starts, creates each service of the app when it is first started or bound
 * (Binds) and hands each started service its command, prints the activity that shows and its
 * visible text, writes a screenshot to target/start.png, and prints the notifications and the
 * playback service's media session. An extra of true or false is a boolean. The device's equalizer
 * and the picture embedded in an audio file's tag are the stand-ins in stubs/.
 * --setting writes a setting before anything starts (true or false is a boolean); --broadcast
 * sends a system broadcast once the activities have settled (for SCREEN_OFF the device first locks
 * its keyguard; "ACTION key=value..." gives it extras) and follows what it starts.
 *
 * --stream: the network answers the --data address with a live stream, for StreamStarter.
 *
 * --widget places a home-screen widget of that provider once the activities have settled and
 * prints what it shows; --widget-click clicks a view (by id name) of the last one placed.
 *
 * --shake: once the activities have settled, the phone is shaken (its accelerometer reads a jolt).
 * The last toast shown and the volume of the playing MediaPlayer are printed too.
 *
 * Arguments: [activity class] [--action A] [--data URI] [--type MIME] [--extra key=value]... [--music DIR]
 *            [--setting key=value]... [--broadcast ACTION]... [--widget PROVIDER]... [--widget-click ID]... [--stream]
 *            [--shake]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {com.android.media.audiofx.DeviceEqualizer.class, com.android.providers.media.EmbeddedPictureRetriever.class, Start.Binds.class})
public class Start {

    /** The app's services the system has created (each the first time it is started or bound), by class name. */
    static final Map<String, ServiceController<? extends Service>> created = new HashMap<>();

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.setProperty("start.args", String.join("\u0000", args));
        Result r = new JUnitCore().run(Request.method(Start.class, "run"));
        r.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        String all = System.getProperty("start.args", "");
        String[] args = all.isEmpty() ? new String[0] : all.split("\u0000");
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        String activity = null;
        boolean online = false;
        List<String> settings = new ArrayList<>();
        List<String> broadcasts = new ArrayList<>();
        List<String> widgetProviders = new ArrayList<>();
        List<String> widgetClicks = new ArrayList<>();
        boolean stream = false;
        boolean shake = false;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--action": intent.setAction(args[++i]); intent.removeCategory(Intent.CATEGORY_LAUNCHER); break;
                case "--data": intent.setData(Uri.parse(args[++i])); break;
                case "--type": intent.setDataAndType(intent.getData(), args[++i]); break;
                case "--extra":
                    String[] kv = args[++i].split("=", 2);
                    if (kv[1].equals("true") || kv[1].equals("false")) intent.putExtra(kv[0], Boolean.parseBoolean(kv[1]));
                    else intent.putExtra(kv[0], kv[1]);
                    break;
                case "--music": System.setProperty("start.music", new File(args[++i]).getAbsolutePath()); break;
                case "--web": web.WebServices.start(new File(args[++i])); online = true; break;
                case "--setting": settings.add(args[++i]); break;
                case "--broadcast": broadcasts.add(args[++i]); break;
                case "--widget": widgetProviders.add(args[++i]); break;
                case "--widget-click": widgetClicks.add(args[++i]); break;
                case "--stream": stream = true; break;
                case "--shake": shake = true; break;
                default: activity = args[i];
            }
        }
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null) shadowOf(app).grantPermissions(info.requestedPermissions);
        WorkManager.initialize(app, new Configuration.Builder().build());
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(app).edit();
        for (String setting : settings) {
            String[] kv = setting.split("=", 2);
            if (kv[1].equals("true") || kv[1].equals("false")) prefs.putBoolean(kv[0], Boolean.parseBoolean(kv[1]));
            else prefs.putString(kv[0], kv[1]);
        }
        prefs.commit();
        // The device's shared storage is mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // It has an accelerometer.
        android.hardware.SensorManager sensors = (android.hardware.SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ACCELEROMETER));
        String music = System.getProperty("start.music");
        if (music != null) MediaProvider.register(new File(music));
        // The network answers the --data address with a live stream (ten minutes of it).
        if (stream) ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(intent.getDataString()), new ShadowMediaPlayer.MediaInfo(600000, 0));
        // The system creates a service of the app when it is first started (startServices) or bound (Binds).
        Map<String, ServiceController<? extends Service>> services = created;

        if (activity == null) {
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent.setPackage(app.getPackageName()), 0);
            if (found.isEmpty()) {
                System.out.println("No activity of " + app.getPackageName() + " answers " + intent + " yet.");
                return;
            }
            activity = found.get(0).activityInfo.name;
        }
        intent.setClassName(app, activity);
        Activity shown = follow(app, intent, services);
        for (String broadcast : broadcasts) {
            // ACTION, then its extras as key=value (a number is an int, true or false a boolean)
            String[] parts = broadcast.trim().split("\\s+");
            String action = parts[0];
            Intent sent = new Intent(action);
            for (int k = 1; k < parts.length; k++) {
                String[] kv = parts[k].split("=", 2);
                if (kv[1].matches("-?\\d+")) sent.putExtra(kv[0], Integer.parseInt(kv[1]));
                else if (kv[1].equals("true") || kv[1].equals("false")) sent.putExtra(kv[0], Boolean.parseBoolean(kv[1]));
                else sent.putExtra(kv[0], kv[1]);
            }
            // The device locks its keyguard as the screen goes off.
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
            }
            System.out.println("broadcast " + broadcast);
            app.sendBroadcast(sent);
            ShadowLooper.idleMainLooper();
            startServices(app, services);
            // What the broadcast starts may come from another thread of the app: wait a little for it.
            Intent next = null;
            for (int n = 0; n < 30 && next == null; n++) {
                Thread.sleep(100);
                next = shadowOf(app).getNextStartedActivity();
            }
            if (next != null) shown = follow(app, next, services);
        }
        // The home screen: each widget is placed as the launcher does (its provider draws it, the
        // services get the commands it sends), then the clicks are made on the last one placed.
        ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(app));
        int widgetId = 0;
        for (String provider : widgetProviders) {
            ComponentName cn = new ComponentName(app, provider);
            int providerInfo = app.getPackageManager().getReceiverInfo(cn, PackageManager.GET_META_DATA)
                    .metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
            @SuppressWarnings("unchecked")
            Class<? extends AppWidgetProvider> cls = (Class<? extends AppWidgetProvider>) Class.forName(provider);
            widgetId = home.createWidget(cls, initialLayout(app, providerInfo));
            startServices(app, services);
            printWidget(provider, home.getViewFor(widgetId));
        }
        for (String click : widgetClicks) {
            home.getViewFor(widgetId).findViewById(app.getResources().getIdentifier(click, "id", app.getPackageName())).performClick();
            startServices(app, services);
            printWidget("after " + click, home.getViewFor(widgetId));
        }
        // The phone is shaken: a sideways jolt of 30 m/s² beside gravity.
        if (shake) {
            System.out.println("shake");
            shadowOf(sensors).sendSensorEventToListeners(org.robolectric.shadows.SensorEventBuilder.newBuilder()
                    .setSensor(sensors.getDefaultSensor(android.hardware.Sensor.TYPE_ACCELEROMETER))
                    .setValues(new float[] {30, 0, 9.81f}).build());
            ShadowLooper.idleMainLooper();
            startServices(app, services);
        }
        // The web's answers come on the app's background threads: the screen is looked at once they are in.
        for (int n = 0; online && n < 40; n++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        System.out.println("showing: " + shown.getClass().getName() + (shown.isFinishing() ? " (finishing)" : ""));
        if (org.robolectric.shadows.ShadowToast.getLatestToast() != null) System.out.println("toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        View v = shown.getWindow().getDecorView();
        print(v);
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        new File("target").mkdirs();
        try (FileOutputStream o = new FileOutputStream("target/start.png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("screenshot: target/start.png");
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " - " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        for (ServiceController<? extends Service> sc : services.values()) {
            if (sc.get() instanceof MediaPlaybackService) {
                MediaPlaybackService playback = (MediaPlaybackService) sc.get();
                MediaMetadataCompat meta = sessionMetadata(playback.mediaSession);
                System.out.println("media session: " + meta.getString(MediaMetadataCompat.METADATA_KEY_TITLE) + " - "
                        + meta.getString(MediaMetadataCompat.METADATA_KEY_ARTIST) + (MediaPlaybackService.playing ? " (playing)" : " (not playing)"));
                for (android.media.MediaPlayer mp : playback.player.players) {
                    if (mp != null && mp.isPlaying()) System.out.println("player: playing at volume " + shadowOf(mp).getLeftVolume() + "/" + shadowOf(mp).getRightVolume());
                }
            }
        }
    }

    /** Starts the activity, follows each activity it starts and hands each started service its command. */
    static Activity follow(Application app, Intent intent, Map<String, ServiceController<? extends Service>> services)
            throws Exception {
        Activity shown = null;
        for (int n = 0; intent != null && n < 10; n++) {
            if (intent.getComponent() == null) {
                ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
                if (ri == null) break;
                intent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
            }
            System.out.println("starting " + intent);
            Class<? extends Activity> cls;
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> found = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                cls = found;
            } catch (ClassNotFoundException e) {
                System.out.println("(not in the build yet: " + intent.getComponent().getClassName() + ")");
                break;
            }
            shown = Robolectric.buildActivity(cls, intent).setup().get();
            ShadowLooper.idleMainLooper();
            startServices(app, services);
            intent = shadowOf(app).getNextStartedActivity();
        }
        return shown;
    }

    /** The metadata the session hands the system to show (the support library keeps it in its session). */
    static MediaMetadataCompat sessionMetadata(MediaSessionCompat session) throws Exception {
        Field f = MediaSessionCompat.class.getDeclaredField("mImpl");
        f.setAccessible(true);
        Object impl = f.get(session);
        for (Class<?> c = impl.getClass(); c != null; c = c.getSuperclass()) {
            try {
                f = c.getDeclaredField("mMetadata");
                f.setAccessible(true);
                return (MediaMetadataCompat) f.get(impl);
            } catch (NoSuchFieldException e) {
                // declared further up
            }
        }
        return null;
    }

    /** Hands each started service of the app its command (creating it first if it is not running). */
    static void startServices(Application app, Map<String, ServiceController<? extends Service>> services) {
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (Binds.bound.remove(started)) continue; // Robolectric lists a bind with the starts: it is no start
            ServiceController<? extends Service> sc = create(app, started);
            System.out.println("service command: " + started.getComponent().getShortClassName() + " " + started.getAction());
            if (sc != null) sc.withIntent(started).startCommand(0, 1);
        }
        ShadowLooper.idleMainLooper();
    }

    /** The app's service the intent names, created (onCreate) if not yet running; null for a service not in the manifest. */
    static ServiceController<? extends Service> create(Application app, Intent intent) {
        String name = intent.getComponent().getClassName();
        if (!created.containsKey(name) && app.getPackageManager().resolveService(intent, 0) != null) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
                created.put(name, Robolectric.buildService(cls, new Intent(intent)).create());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return created.get(name);
    }

    /**
     * The system's side of bindService: the app's service the intent names is created if it is not
     * running, and its binder (onBind, once for each intent) is what the connection receives.
     */
    @Implements(android.app.Instrumentation.class)
    public static class Binds extends ShadowInstrumentation {
        static final Set<Intent> bound = Collections.newSetFromMap(new IdentityHashMap<>());
        static final Map<Intent.FilterComparison, IBinder> binders = new HashMap<>();

        @Override
        protected ServiceConnectionDataWrapper getServiceConnectionDataWrapper(Intent intent) {
            ServiceController<? extends Service> sc = intent.getComponent() == null ? null : create(RuntimeEnvironment.getApplication(), intent);
            if (sc == null) return super.getServiceConnectionDataWrapper(intent);
            bound.add(intent);
            IBinder binder = binders.computeIfAbsent(new Intent.FilterComparison(new Intent(intent)), k -> sc.get().onBind(intent));
            return new ServiceConnectionDataWrapper(intent.getComponent(), binder);
        }
    }

    /** The layout an appwidget-provider resource names as the widget's first look. */
    static int initialLayout(Application app, int info) throws Exception {
        XmlResourceParser parser = app.getResources().getXml(info);
        while (parser.next() != XmlResourceParser.START_TAG) {
            // up to the appwidget-provider element
        }
        return parser.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0);
    }

    static void printWidget(String name, View v) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) System.out.println("widget " + name + ": " + ((TextView) v).getText());
        if (v instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) printWidget(name, ((ViewGroup) v).getChildAt(k));
        }
    }

    static void print(View v) {
        if (v instanceof TextView && v.isShown()) System.out.println("text: " + ((TextView) v).getText());
        if (v instanceof android.support.v7.widget.Toolbar && v.isShown()) {
            android.view.Menu menu = ((android.support.v7.widget.Toolbar) v).getMenu();
            for (int k = 0; k < menu.size(); k++) {
                android.view.MenuItem item = menu.getItem(k);
                Object provider = android.support.v4.view.MenuItemCompat.getActionProvider(item);
                System.out.println("menu item: " + item.getTitle() + (item.isVisible() ? "" : " (hidden)")
                        + (provider == null ? "" : " [" + provider.getClass().getName() + "]"));
            }
        }
        if (v instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) print(((ViewGroup) v).getChildAt(k));
        }
    }
}
