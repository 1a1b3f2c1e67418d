/*
 * Receives a Boolean write result as a ResultCallback. True sets the result to 1, switches to
 * state 1, posts a 4000 ms timeout message (what 1) on the activity's uiHandler and connects a
 * MediaScannerConnection; false or null finishes the activity as cancelled. Once connected it
 * scans the one stored path, and a completion for that path replaces the timeout with a 500 ms
 * message.
 */
package com.lorvirel.playerprp.tageditor;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Message;

import com.lorvirel.playerprp.ResultCallback;

/**
 * Rescans a single written file with the media scanner once its tags have
 * been committed. The activity is notified once the file has been scanned
 * or the scan times out.
 */

final class SingleFileScanTask
        implements MediaScannerConnection.MediaScannerConnectionClient, ResultCallback, ScanTask {

    /**
     * 0 before the write result arrives, 1 while rescanning.
     */
    private int state;
    private EditActivity activity;
    private MediaScannerConnection scanner;
    private String path;
    private int result;
    private boolean finished;
    private String scannedPath;

    public SingleFileScanTask(EditActivity activity, String path) {
        this.activity = activity;
        this.path = path;
        this.state = 0;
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
        Boolean result = (Boolean) object;
        if (activity != null) {
            if (result != null && result.booleanValue()) {
                this.result = 1;
                this.state = 1;
                activity.showProgress(state, -1);
                Message message = activity.uiHandler.obtainMessage(1);
                activity.uiHandler.sendMessageDelayed(message, 4000);
                this.scanner = new MediaScannerConnection(activity, this);
                this.scanner.connect();
            } else {
                finished = true;
                activity.finishCancelled();
            }
        }
    }

    @Override
    public final int getProgress() {
        // A single file has no percentage; -1 is returned.
        return -1;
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
        // Setting finished first makes any late completion a no-op.
        this.finished = true;
        if (this.scanner != null) {
            this.scanner.disconnect();
        }
    }

    @Override
    public final void onMediaScannerConnected() {
        this.scanner.scanFile(this.path, null);
    }

    @Override
    public final void onScanCompleted(String path, Uri uri) {
        if (!finished) {
            // Completions for other paths are ignored, leaving the timeout to end the wait.
            if (path.equals(this.path)) {
                finished = true;
                scannedPath = path;
                if (activity != null) {
                    // The message is obtained before removeMessages, which only drops queued ones,
                    // so the new message survives and is sent after 500 ms.
                    Message msg = activity.uiHandler.obtainMessage(1);
                    activity.uiHandler.removeMessages(1);
                    activity.uiHandler.sendMessageDelayed(msg, 500);
                }
            }
        }
    }
}
