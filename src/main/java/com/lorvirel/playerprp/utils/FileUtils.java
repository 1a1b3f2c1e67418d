/*
 * Provides two static helpers: one reads an integer volume id from the media provider's fs_id URI,
 * and the other copies a file byte for byte. Both catch every exception, log it and return a
 * fallback result instead of throwing.
 */
package com.lorvirel.playerprp.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public final class FileUtils {

    public static int getVolumeId(Context context) {
        // This value is returned unchanged when the query returns null, has no rows, or throws.
        int mLastVolId = 123456;
        try {
            Cursor mediaCur = context.getContentResolver().query(
                    Uri.parse("content://media/external/fs_id"), null, null, null, null);
            if (mediaCur != null && mediaCur.getCount() > 0) {
                mediaCur.moveToFirst();
                // Only the first column of the first row is read.
                mLastVolId = mediaCur.getInt(0);
            }
            if (mediaCur != null) {
                mediaCur.close();
            }
        } catch (Exception e) {
            Log.e("FileUtils", "Failed to get volume id: ", e);
        }
        return mLastVolId;
    }

    public static boolean copyFile(File src, File dest) {
        FileInputStream fis = null;
        FileOutputStream fos = null;

        try {
            fis = new FileInputStream(src);
            fos = new FileOutputStream(dest);

            final int BUFSIZE = 131072;

            byte[] buffer = new byte[BUFSIZE];
            int len;
            // The file is copied in chunks of up to 128 KiB until read returns -1 at end of
            // stream.
            while ((len = fis.read(buffer)) >= 0) {
                fos.write(buffer, 0, len);
            }
            fos.flush();

            // true means every chunk was written and flushed. A failure partway through returns
            // false and may leave dest partly written. Both streams are closed in finally, and
            // errors while closing are ignored.
            return true;
        } catch (Exception e) {
            Log.e("ArtworkHelper", "Failed to copy file: ", e);
            return false;
        } finally {
            if (fis != null) {
                try { fis.close(); } catch (Exception ex) { }
            }
            if (fos != null) {
                try { fos.close(); } catch (Exception ex) { }
            }
        }
    }
}
