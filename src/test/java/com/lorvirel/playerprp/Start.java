package com.lorvirel.playerprp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import com.android.providers.media.MediaProvider;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: runs the program under Robolectric as a phone would. It does the device's part
 * only: grants the permissions the manifest asks for, initializes WorkManager as the manifest's
 * initializer would, sets up the media store (the stand-in in stubs/) over the --music folder,
 * starts the launcher activity (or the activity, action, data and extras given), follows each
 * activity the app starts, prints the activity that shows and its visible text, and writes a
 * screenshot to target/start.png.
 *
 * Arguments: [activity class] [--action A] [--data URI] [--extra key=value]... [--music DIR]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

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
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--action": intent.setAction(args[++i]); intent.removeCategory(Intent.CATEGORY_LAUNCHER); break;
                case "--data": intent.setData(Uri.parse(args[++i])); break;
                case "--extra": String[] kv = args[++i].split("=", 2); intent.putExtra(kv[0], kv[1]); break;
                case "--music": System.setProperty("start.music", new File(args[++i]).getAbsolutePath()); break;
                default: activity = args[i];
            }
        }
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null) shadowOf(app).grantPermissions(info.requestedPermissions);
        WorkManager.initialize(app, new Configuration.Builder().build());
        String music = System.getProperty("start.music");
        if (music != null) MediaProvider.register(new File(music));

        if (activity == null) {
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent.setPackage(app.getPackageName()), 0);
            if (found.isEmpty()) {
                System.out.println("No activity of " + app.getPackageName() + " answers " + intent + " yet.");
                return;
            }
            activity = found.get(0).activityInfo.name;
        }
        intent.setClassName(app, activity);
        Activity shown = null;
        for (int n = 0; intent != null && n < 10; n++) {
            System.out.println("starting " + intent);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            shown = Robolectric.buildActivity(cls, intent).setup().get();
            ShadowLooper.idleMainLooper();
            intent = shadowOf(app).getNextStartedActivity();
            if (intent != null && intent.getComponent() == null) {
                ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
                intent = ri == null ? null : intent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
            }
        }
        System.out.println("showing: " + shown.getClass().getName() + (shown.isFinishing() ? " (finishing)" : ""));
        View v = shown.getWindow().getDecorView();
        print(v);
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        new File("target").mkdirs();
        try (FileOutputStream o = new FileOutputStream("target/start.png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("screenshot: target/start.png");
    }

    static void print(View v) {
        if (v instanceof TextView && v.isShown()) System.out.println("text: " + ((TextView) v).getText());
        if (v instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) print(((ViewGroup) v).getChildAt(k));
        }
    }
}
