package com.lorvirel.playerprp.utils;

import com.lorvirel.playerprp.ResultCallback;

/**
 * Callback that hands the generated report file path to the activity
 */
final class ReportCallback implements ResultCallback {

    @Override
    public final void onResult(Object result) {
        // A null result reaches sendEmail as a null path. A result that is not a String throws
        // ClassCastException here.
        String logPath = (String) result;
        activity.sendEmail(logPath);
    }

    final SendReportActivity activity;

    ReportCallback(SendReportActivity sendreportactivity) {
        activity = sendreportactivity;
    }
}
