package com.android.server.wallpaper;

import android.app.WallpaperManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's wallpaper service behind WallpaperManager. Robolectric 4.18.1's own
 * shadow of it names a class of SDK 36 (android.app.wallpaper.WallpaperDescription), so on SDK 35
 * WallpaperManager cannot even load. The wallpaper here is the device's plain default: one colour,
 * the size of the display. Registered for every run in src/test/resources/robolectric.properties.
 */
@Implements(WallpaperManager.class)
public class DeviceWallpaper {

    @Implementation
    protected Drawable getDrawable() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(0x22, 0x33, 0x55));
        return new BitmapDrawable(Resources.getSystem(), bitmap);
    }
}
