/*
 * Receives, as a TaskCallback, one path-or-null array per edited track through onProgress and the
 * committed-file count through onResult, the shapes GroupCommitTagTask publishes. A positive count
 * starts a 4000 ms timeout message (what 1) on the activity's uiHandler and connects a
 * MediaScannerConnection. The connection callback scans every collected path, and each completed
 * scan restarts the timeout. Once no path is pending, the message is reposted at 500 ms; cancel
 * stops further handling.
 */
package com.lorvirel.playerprp.tageditor;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Message;

import com.lorvirel.playerprp.TaskCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Collects the paths written by a group tag commit, rescans them with the
 * media scanner and reports the progress to the activity. The activity is
 * notified once all paths have been scanned or the scan times out.
 */

final class MediaScanTask implements MediaScannerConnection.MediaScannerConnectionClient, TaskCallback, ScanTask {
    /**
     * 0 while tags are written, 1 once rescanning starts; passed to showProgress.
     */
    private int state;
    private long[] paths;
    /**
     * Synchronized: onMediaScannerConnected iterates it under its lock while onProgress adds and
     * onScanCompleted removes entries.
     */
    private List pendingPaths;
    /**
     * Counts every published entry, null ones included; with 4 ids and 3 entries, progress is 3 *
     * 100 / 4 = 75.
     */
    private int scannedCount;
    private MediaScannerConnection scanner;
    private EditActivity activity;
    /**
     * -1 until onResult receives a positive count, then that count.
     */
    private int result;
    /**
     * Set on cancel, on a failed commit or when the last path is scanned; later scan completions
     * are then ignored.
     */
    private boolean finished;
    private String scannedPath;

    public MediaScanTask(EditActivity activity, long[] paths) {
        this.activity = activity;
        this.state = 0;
        this.pendingPaths = Collections.synchronizedList(new ArrayList(paths.length));
        this.paths = paths;
        this.result = -1;
        this.finished = false;
    }

    @Override
    public final int getState() {
        return this.state;
    }

    @Override
    public final void setActivity(EditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(Object object) {
        Integer result = (Integer) object;
        if (activity != null) {
            // A null or zero count means nothing was written, so there is nothing to rescan.
            if (result == null || result.intValue() <= 0) {
                finished = true;
                activity.finishCancelled();
            } else {
                this.result = result.intValue();
                this.state = 1;
                activity.showProgress(state, -1);
                Message message = activity.uiHandler.obtainMessage(1);
                activity.uiHandler.sendMessageDelayed(message, 4000);
                this.scanner = new MediaScannerConnection(activity, this);
                this.scanner.connect();
            }
        }
    }

    @Override
    public final void onProgress(Object[] object) {
        String[] values = (String[]) object;
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                if (values[i] != null) this.pendingPaths.add(values[i]);
            }
            this.scannedCount += values.length;
            if (activity != null) {
                activity.showProgress(this.state, this.scannedCount * 100 / paths.length);
            }
        }
    }

    @Override
    public final int getProgress() {
        return this.scannedCount * 100 / paths.length;
    }

    @Override
    public final int getResult() {
        return this.result;
    }

    @Override
    public final String getScannedPath() {
        return this.scannedPath;
    }

    @Override
    public final void cancel() {
        this.finished = true;
        if (this.scanner != null) {
            this.scanner.disconnect();
        }
    }

    @Override
    public final void onMediaScannerConnected() {
        synchronized (pendingPaths) {
            for (int i = 0; i < pendingPaths.size(); i++) {
                scanner.scanFile((String) pendingPaths.get(i), null);
            }
        }
    }

    @Override
    public final void onScanCompleted(String path, Uri uri) {
        if (!finished) {
            // Only paths still pending count; each one pushes the 4000 ms timeout back, so the
            // wait is measured from the last completed scan.
            if (pendingPaths.remove(path)) {
                scannedPath = path;
                EditActivity current = activity;
                if (current != null) {
                    current.uiHandler.removeMessages(1);
                    Message msg = current.uiHandler.obtainMessage(1);
                    current.uiHandler.sendMessageDelayed(msg, 4000);
                }
            }
            // Checked on every callback, even for a path that was not pending; the final message
            // then fires after 500 ms.
            if (pendingPaths.size() == 0) {
                finished = true;
                if (activity != null) {
                    activity.uiHandler.removeMessages(1);
                    Message msg = activity.uiHandler.obtainMessage(1);
                    activity.uiHandler.sendMessageDelayed(msg, 500);
                }
            }
        }
    }
}
