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
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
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
 * --setting writes a setting before anything starts (true or false is a boolean).
 *
 * --stream: the network answers the --data address with a live stream, for StreamStarter.
 *
 * Steps, run in the order given once the first activity has settled; after each, 0.6 s of the
 * phone's time passes, started services get their commands and an activity started is followed:
 * --broadcast sends a system broadcast (for SCREEN_OFF the device first locks its keyguard;
 * "ACTION key=value..." gives it extras); --widget places a home-screen widget of that provider and
 * prints what it shows; --widget-click clicks a view (by id name) of the last one placed; --shake
 * shakes the phone (its accelerometer reads a jolt); --launcher closes the app's screens and starts
 * it again from its launcher icon; --tap, --long-tap, --menu and --text are the
 * user's hands on the screen (see hand). The last toast shown, the dialogs and popups over the
 * screen and the volume of the playing MediaPlayer are printed too.
 *
 * Arguments: [activity class] [--action A] [--data URI] [--type MIME] [--extra key=value]... [--music DIR]
 *            [--setting key=value]... [--stream] then steps: [--broadcast ACTION] [--widget PROVIDER]
 *            [--widget-click ID] [--shake] [--launcher] [--tap TEXT] [--long-tap TEXT] [--menu TITLE] [--text TEXT]...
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
        List<String[]> steps = new ArrayList<>();
        boolean stream = false;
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
                case "--broadcast": case "--widget": case "--widget-click": case "--tap": case "--long-tap": case "--menu": case "--text":
                    steps.add(new String[] {args[i], args[++i]}); break;
                case "--stream": stream = true; break;
                case "--shake": case "--launcher": steps.add(new String[] {args[i], ""}); break;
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
        // The steps, in the order given. After each, what it started runs: the services get their
        // commands, an activity started (perhaps from another thread of the app) is followed.
        ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(app));
        int widgetId = 0;
        for (String[] step : steps) {
            String arg = step[1];
            switch (step[0]) {
                case "--broadcast": {
                    // ACTION, then its extras as key=value (a number is an int, true or false a boolean)
                    String[] parts = arg.trim().split("\\s+");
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
                    System.out.println("broadcast " + arg);
                    app.sendBroadcast(sent);
                    break;
                }
                case "--widget": {
                    // The home screen: the widget is placed as the launcher does (its provider draws it,
                    // the services get the commands it sends); clicks are made on the last one placed.
                    ComponentName cn = new ComponentName(app, arg);
                    int providerInfo = app.getPackageManager().getReceiverInfo(cn, PackageManager.GET_META_DATA)
                            .metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
                    @SuppressWarnings("unchecked")
                    Class<? extends AppWidgetProvider> cls = (Class<? extends AppWidgetProvider>) Class.forName(arg);
                    widgetId = home.createWidget(cls, initialLayout(app, providerInfo));
                    startServices(app, services);
                    printWidget(arg, home.getViewFor(widgetId));
                    break;
                }
                case "--widget-click":
                    home.getViewFor(widgetId).findViewById(app.getResources().getIdentifier(arg, "id", app.getPackageName())).performClick();
                    startServices(app, services);
                    printWidget("after " + arg, home.getViewFor(widgetId));
                    break;
                case "--shake":
                    // The phone is shaken: a sideways jolt of 30 m/s² beside gravity.
                    System.out.println("shake");
                    shadowOf(sensors).sendSensorEventToListeners(org.robolectric.shadows.SensorEventBuilder.newBuilder()
                            .setSensor(sensors.getDefaultSensor(android.hardware.Sensor.TYPE_ACCELEROMETER))
                            .setValues(new float[] {30, 0, 9.81f}).build());
                    break;
                case "--launcher": {
                    // The user closes the app (its screens finish) and starts it again from its icon.
                    System.out.println("launcher");
                    activities.forEach(Activity::finish);
                    Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
                    shown = follow(app, main.setClassName(app, app.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name), services);
                    break;
                }
                default:
                    Runnable hand = hand(step[0], arg);
                    System.out.println(step[0].substring(2) + " " + arg + (hand == null ? ": nothing shows it" : ""));
                    if (hand != null) hand.run();
            }
            // 0.6 s of the phone's time passes (what the app delays runs, playback goes on), the screen
            // drawn every 50 ms (a drawer moves on as it draws).
            View screen = shown.getWindow().getDecorView();
            Canvas frame = new Canvas(Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888));
            for (int f = 0; f < 12; f++) {
                ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
                screen.draw(frame);
            }
            startServices(app, services);
            Intent next = null;
            for (int n = 0; n < 30 && next == null; n++) {
                Thread.sleep(100);
                startServices(app, services);
                next = shadowOf(app).getNextStartedActivity();
            }
            if (next != null) shown = follow(app, next, services);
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
        for (View w : ((ShadowWindowManagerImpl) Shadow.extract(shown.getWindowManager())).getViews()) {
            if (w.isShown() && activities.stream().noneMatch(a -> a.getWindow().getDecorView() == w)) {
                System.out.println("dialog or popup:");
                print(w);
            }
        }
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
            activities.add(shown);
            ShadowLooper.idleMainLooper();
            startServices(app, services);
            intent = shadowOf(app).getNextStartedActivity();
        }
        return shown;
    }

    /** The activities started, in order. */
    static final List<Activity> activities = new ArrayList<>();

    /**
     * What the user's hand does for a step, or null when nothing answers it. --tap and --long-tap
     * press what shows that text (a picture's description, or a view's id name) on the window on top
     * (a dialog or popup over the showing activity, or the activity's own): its nearest clickable
     * ancestor or the list's or grid's row holding it, else (a view that reads touches itself) a
     * finger goes down and up on it; not in sight, the list on top scrolls down to it. --menu picks
     * the item with that title from the open action mode's menu or the options menu of the
     * activity's action bar (an action view, such as the search field, opens); --text types into
     * the focused or first shown text field.
     */
    static Runnable hand(String step, String arg) throws Exception {
        Activity activity = activities.get(activities.size() - 1);
        for (Activity a : activities) if (!a.isFinishing()) activity = a;
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        View top = activity.getWindow().getDecorView();
        for (View w : windows) {
            if (w.isShown() && activities.stream().noneMatch(a -> a.isFinishing() && a.getWindow().getDecorView() == w)) top = w;
        }
        List<View> shown = new ArrayList<>();
        views(step.equals("--menu") ? activity.getWindow().getDecorView() : top, shown);
        if (step.equals("--text")) {
            View focus = top.findFocus();
            for (View v : shown) if (!(focus instanceof EditText) && v instanceof EditText) focus = v;
            if (!(focus instanceof EditText)) return null;
            EditText edit = (EditText) focus;
            int from = Math.max(0, edit.getSelectionStart()), to = Math.max(0, edit.getSelectionEnd());
            return () -> edit.getText().replace(Math.min(from, to), Math.max(from, to), arg);
        }
        if (step.equals("--menu")) {
            Menu menu = null;
            if (activity instanceof AppCompatActivity) {
                Object delegate = ((AppCompatActivity) activity).getDelegate();
                Field f = delegate.getClass().getDeclaredField("mActionMode");
                f.setAccessible(true);
                if (f.get(delegate) != null) menu = ((android.support.v7.view.ActionMode) f.get(delegate)).getMenu();
            }
            for (View v : shown) if (menu == null && v instanceof android.support.v7.widget.Toolbar) menu = ((android.support.v7.widget.Toolbar) v).getMenu();
            for (int k = 0; menu != null && k < menu.size(); k++) {
                MenuItem item = menu.getItem(k);
                Menu items = menu;
                if (item.isVisible() && item.isEnabled() && arg.equalsIgnoreCase(String.valueOf(item.getTitle()))) return () -> items.performIdentifierAction(item.getItemId(), 0);
            }
            return null;
        }
        boolean longTap = step.equals("--long-tap");
        View touched = null;
        for (View v : shown) {
            if (!seen(v, arg)) continue;
            if (touched == null) touched = v;
            for (View row = v; row.getParent() instanceof View; row = (View) row.getParent()) {
                View pressed = row;
                if (longTap ? row.isLongClickable() : row.isClickable()) return longTap ? pressed::performLongClick : pressed::performClick;
                if (row.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) row.getParent();
                    int position = list.getPositionForView(row);
                    long id = list.getItemIdAtPosition(position);
                    AdapterView.OnItemLongClickListener listener = list.getOnItemLongClickListener();
                    if (!longTap) return () -> list.performItemClick(pressed, position, id);
                    if (listener != null) return () -> listener.onItemLongClick(list, pressed, position, id);
                }
            }
        }
        // Not in sight: the list on top scrolls down by its height, as the user's finger would, and it is looked for again.
        for (int k = shown.size() - 1; touched == null && k >= 0; k--) {
            View list = shown.get(k);
            if ((list instanceof AbsListView || list instanceof RecyclerView) && list.canScrollVertically(1)) {
                if (list instanceof AbsListView) ((AbsListView) list).scrollListBy(list.getHeight());
                else list.scrollBy(0, list.getHeight());
                return hand(step, arg);
            }
        }
        if (touched == null || longTap) return null;
        // Nothing clickable holds it (a view that reads touches itself): a finger goes down and up on it.
        int[] at = new int[2];
        touched.getLocationInWindow(at);
        float x = at[0] + touched.getWidth() / 2f, y = at[1] + touched.getHeight() / 2f;
        View window = top;
        return () -> {
            long t = android.os.SystemClock.uptimeMillis();
            window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        };
    }

    /** Whether the view shows the text (a picture's description), or has it as its id name. */
    static boolean seen(View v, String text) {
        CharSequence seen = v instanceof TextView ? ((TextView) v).getText() : v.getContentDescription();
        return String.valueOf(seen).equalsIgnoreCase(text)
                || v.getId() > 0xffffff && v.getResources().getResourceEntryName(v.getId()).equals(text);
    }

    /** The view and those within it that show, in drawing order. */
    static void views(View v, List<View> out) {
        if (v.isShown() && v.getGlobalVisibleRect(new android.graphics.Rect())) out.add(v);
        if (v instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) views(((ViewGroup) v).getChildAt(k), out);
        }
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
