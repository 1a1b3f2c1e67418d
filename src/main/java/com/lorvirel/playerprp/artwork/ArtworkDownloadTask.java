/*
 * Downloads one image URL to a temporary file in the app's external cache folder and decodes it
 * there into an RGB_565 bitmap sampled toward the requested size. Both are returned as a
 * FileBitmapPair. The file is kept only when keepFile is set and decoding worked. Otherwise it is
 * deleted, and the pair holds only the bitmap or the result is null. onPostExecute passes the pair
 * or null to the ResultCallback; after a cancel, onCancelled instead deletes the kept file and
 * recycles the bitmap.
 */
package com.lorvirel.playerprp.artwork;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.lorvirel.playerprp.ResultCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public final class ArtworkDownloadTask extends AsyncTask {
    /**
     * maxWidth and maxHeight are the target box for BitmapHelper; width and height, when not -1,
     * are taken as the source size, so the bounds-only decode pass is skipped.
     */
    private final int maxWidth;
    private final int maxHeight;
    private final int width;
    private final int height;
    private final String url;
    private final ResultCallback listener;
    private final boolean keepFile;

    public ArtworkDownloadTask(String url, int width, int height, int maxWidth, int maxHeight, boolean keepFile, ResultCallback listener) {
        this.url = url;
        this.listener = listener;
        this.width = width;
        this.height = height;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.keepFile = keepFile;
    }

    private FileBitmapPair downloadArtwork() {
        InputStream in = null;
        OutputStream out = null;
        File outFile = null;
        try {
            URLConnection connection = new URL(url).openConnection();
            // Connecting may take up to 5 seconds and each read may block up to 10 seconds before
            // an exception ends the download.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            connection.connect();

            in = connection.getInputStream();

            final File dir = new File(Environment.getExternalStorageDirectory(),
                    "/Android/data/com.lorvirel.playerprp/cache/");

            // If the cache directory is missing and cannot be created, nothing is downloaded to
            // disk and the result is null; one that a parallel download has just made is there.
            if (!dir.mkdirs() && !dir.isDirectory()) {
                return null;
            }
            // Each call gets a new unique file named playerpro.tmp.…ppo, so parallel downloads do
            // not write to the same file.
            outFile = File.createTempFile("playerpro.tmp.", ".ppo", dir);
            out = new FileOutputStream(outFile);
            int count;
            // The stream is copied in 32 KiB chunks until read returns -1 at end of stream.
            final byte[] buf = new byte[32768];
            while ((count = in.read(buf, 0, buf.length)) != -1) {
                out.write(buf, 0, count);
            }
        } catch (Exception e) {
            // A partly written temp file is deleted and never decoded
            Log.e("ArtworkHelper", "AlbumArtDownloadTask error: ", e);
            if (outFile != null) {
                outFile.delete();
                outFile = null;
            }
        } finally {
            // Both streams are closed whatever happened, and close errors are swallowed so they
            // cannot replace the result.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        }
        // Null here means the download failed; a partly written file has already been deleted
        // and does not go on to decoding.
        if (outFile == null) {
            return null;
        }

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        // Decoding treats width and height as the source size and samples toward maxWidth by
        // maxHeight; a null bitmap means the file could not be decoded.
        Bitmap bitmap = BitmapHelper.decodeSampledFile(outFile, width, height, maxWidth, maxHeight, options);
        if (bitmap != null) {
            if (!keepFile) {
                outFile.delete();
                return new FileBitmapPair(null, bitmap);
            }
            return new FileBitmapPair(outFile, bitmap);
        } else {
            outFile.delete();
            return null;
        }
    }

    protected final Object doInBackground(Object[] args) {
        return downloadArtwork();
    }

    /**
     * AsyncTask calls this instead of onPostExecute after a cancel, so the listener is not told
     * and the file and bitmap are released here.
     */
    protected final void onCancelled(Object res) {
        if (res != null) {
            FileBitmapPair pair = (FileBitmapPair) res;
            if (pair.file != null) {
                pair.file.delete();
            }
            if (pair.bitmap != null) {
                pair.bitmap.recycle();
            }
        }
    }

    public final void onPostExecute(Object res) {
        FileBitmapPair pair = (FileBitmapPair) res;
        listener.onResult(pair);
        super.onPostExecute(pair);
    }
}
