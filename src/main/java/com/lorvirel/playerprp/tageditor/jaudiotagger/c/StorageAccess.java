package com.lorvirel.playerprp.tageditor.jaudiotagger.c;

import android.content.Context;
import android.os.Build;

import java.io.File;

/**
 * The app's storage-access helper for the tag library. Since Android 4.4 an app writes to a
 * removable volume only inside its own folders there; any other file on it is written through a
 * folder the user granted (the tag editor's grant request).
 */
public final class StorageAccess {
    private static Context context;

    /**
     * Keeps the application context, which tells the device's volumes apart.
     */
    public static void init(Context c) {
        context = c.getApplicationContext();
    }

    /**
     * Whether the tag library can write the file in place: the file and its folder (where some
     * formats write a temporary copy) are writable, and it is not on a removable volume outside the
     * app's own folder there.
     */
    public static boolean canWriteInPlace(File file) {
        File folder = file.getAbsoluteFile().getParentFile();
        if (!file.canWrite() || folder == null || !folder.canWrite()) {
            return false;
        }
        if (context != null && Build.VERSION.SDK_INT >= 19) {
            String path = file.getAbsolutePath();
            File[] own = context.getExternalFilesDirs(null);
            // The first is on the primary volume, the others each on a removable one
            for (int i = 1; i < own.length; i++) {
                if (own[i] == null) {
                    continue;
                }
                String ownPath = own[i].getAbsolutePath();
                int android = ownPath.indexOf("/Android/");
                String volume = android < 0 ? ownPath : ownPath.substring(0, android);
                if (path.startsWith(volume + "/") && !path.startsWith(ownPath + "/")) {
                    return false;
                }
            }
        }
        return true;
    }
}
