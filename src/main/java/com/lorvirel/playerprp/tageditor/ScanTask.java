/*
 * Contract implemented by both MediaScanTask and SingleFileScanTask.
 */
package com.lorvirel.playerprp.tageditor;

interface ScanTask {
    int getState();

    void setActivity(EditActivity activity);

    int getProgress();

    int getResult();

    String getScannedPath();

    void cancel();
}
