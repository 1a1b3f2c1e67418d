/*
 * Background task that imports play stats from a dump file in PlayerPro/Stats on external storage.
 * findDumpFile picks the first suitable file and a parser handler chosen by sniffing its first
 * bytes. The handler fills the package-visible context, argument arrays and batchOperations and
 * reports progress through reportProgress. The batch starts with an unconditional delete on the
 * stats URI followed by the handler's inserts and is applied in one applyBatch call. The file is
 * then renamed with an imported_ prefix, and the result reaches the callback on the UI thread.
 */
package com.lorvirel.playerprp.music;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.lorvirel.playerprp.TaskCallback;
import com.lorvirel.playerprp.utils.EncodingUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Date;

public final class ImportRatingsFromDumpTask extends
        AsyncTask<Void, Integer, Integer> {

    /**
     * Single-column projection of the media file path that both handlers read at index 0.
     */
    static final String[] dataProjection = { "_data" };

    Context context;
    /**
     * Reused by the handlers as query arguments for title, album and artist lookups, and for title
     * and artist lookups.
     */
    String trackArgs[];
    String titleArtistArgs[];
    ArrayList<ContentProviderOperation> batchOperations;

    private TaskCallback callback;

    public ImportRatingsFromDumpTask(Context context, TaskCallback callback) {
        super();
        this.context = context;
        this.callback = callback;
        trackArgs = new String[3];
        titleArtistArgs = new String[2];
        batchOperations = new ArrayList<ContentProviderOperation>();
        // Added first so the delete runs before every insert that the handlers append.
        batchOperations.add(ContentProviderOperation.newDelete(MusicStatsUris.EXTERNAL_URI).build());
    }

    // Lets the import handlers publish their progress
    void reportProgress(int count) {
        // publishProgress is protected, so this package method lets the handlers report progress
        // from inside the parse on the background thread.
        publishProgress(count);
    }

    /**
     * Returns null when the dump cannot be parsed or committed, and 0 when there is no dump or
     * nothing matched.
     */
    private Integer importInBackground() {
        FileHandlerPair handler = findDumpFile();
        if (handler == null) {
            return 0;
        }

        BufferedInputStream is = null;
        try {
            is = new BufferedInputStream(new FileInputStream(handler.file), 16384);
            // Parsing runs synchronously on this thread, and the handler fills batchOperations
            // while it runs.
            EncodingUtils.newSaxParser().parse(is, handler.handler);
        } catch (Exception e) {
            Log.e("ImportRatingsFromDumpTask", "Unexpected error while importing sb stats: ", e);
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e2) {
                }
            }
        }

        Date now = new Date();
        File root = new File(Environment.getExternalStorageDirectory(), "/PlayerPro/Stats");
        String filename = MusicStatsHelper.fileStampFormat.format(now);
        int imported = 0;

        // More than one element means at least one insert besides the leading delete. Otherwise no
        // batch is applied, so the existing stats remain, but the file is still renamed.
        if (this.batchOperations.size() > 1) {
            try {
                ContentProviderResult[] results = this.context.getContentResolver().applyBatch(
                        "com.lorvirel.playerprp", this.batchOperations);
                if (results != null) {
                    // Subtracts the delete's result: a delete plus 40 inserts gives 41 results and
                    // 40 imported.
                    imported = results.length - 1;
                }
            } catch (Exception e) {
                Log.e("ImportRatingsFromDumpTask", "Unexpected error while committing sb stats: ", e);
                return null;
            }
        }
        // The imported_ prefix makes findDumpFile skip this file on later runs.
        handler.file.renameTo(new File(root, "imported_" + filename + "_" + handler.file.getName()));
        return imported;
    }

    private FileHandlerPair findDumpFile() {
        File root = new File(Environment.getExternalStorageDirectory(), "/PlayerPro/Stats");
        File[] files = root.listFiles();
        if ((files == null) || (files.length <= 0)) {
            return null;
        }

        int size;
        FileInputStream is;
        // Only the first 250 bytes are read to decide the format.
        byte[] buffer = new byte[250];
        String temp;
        for (int i = 0; i < files.length; i++) {
            // Folders and files this code has already imported or exported are not candidates.
            if (files[i].isDirectory()
                    || files[i].getName().startsWith("imported_")
                    || files[i].getName().startsWith("exported_")) {
                continue;
            }

            is = null;
            try {
                is = new FileInputStream(files[i]);
                size = is.read(buffer);
                if (size <= 0) {
                    // Skipping an empty file from inside the try still runs the finally block,
                    // which closes the stream.
                    continue;
                }
                temp = new String(buffer, 0, size, "UTF-8");
                // mediaitem is tested before plist, so a head containing both is handled by
                // SongBirdHandler.
                if (temp.indexOf("mediaitem") != -1) {
                    return new FileHandlerPair(files[i], new SongBirdHandler(this));
                } else if (temp.indexOf("plist") != -1) {
                    return new FileHandlerPair(files[i], new ITunesPlistHandler(this));
                }
            } catch (Exception e) {
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
        // The first match in listFiles order wins; no candidate at all gives null.
        return null;
    }

    @Override
    protected Integer doInBackground(Void... details) {
        return importInBackground();
    }

    @Override
    protected void onPostExecute(Integer result) {
        // Runs on the UI thread, so the callback may touch views.
        callback.onResult(result);
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        callback.onProgress(values);
        super.onProgressUpdate(values);
    }

}
