/*
 * Runs a ratings import in the background behind a progress dialog and reports the imported count
 * in a toast, kept alive across activity recreation by setRetainInstance. onActivityCreated binds
 * the current activity, shows the dialog and starts one of two import tasks once; the task reports
 * back through onProgress and onResult. When onResult finds no activity attached, it stores the
 * count and sets delivered, and the next onActivityCreated shows it. finished, set after the toast
 * or in onDestroy, turns later reattachments into no-ops.
 */
package com.lorvirel.playerprp.settings;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.TaskCallback;
import com.lorvirel.playerprp.music.ImportRatingsFromDumpTask;
import com.lorvirel.playerprp.music.ImportRatingsFromMediaStoreTask;

/**
 * Fragment used to show progress while performing a music stats import operation. The fragment is
 * retained while the import operation takes place and the import results are shown in the
 * UI thread.
 */
public final class MusicStatsImportFragment extends Fragment implements TaskCallback {

    /**
     * Non-null only while a dialog is on screen. dismissProgress clears it, so the next activity
     * builds its own.
     */
    private ProgressDialog progressDialog;
    /**
     * Null from onDetach until the next onActivityCreated. onResult checks it to choose between
     * showing and storing.
     */
    private AppCompatActivity activity;
    /**
     * Imported count from the task. If null is delivered, showResult picks the error toast.
     */
    private Integer result;
    /**
     * Set when onResult ran without an activity, meaning result is waiting to be shown.
     */
    private boolean delivered;

    /**
     * 0 runs ImportRatingsFromMediaStoreTask and 1 runs ImportRatingsFromDumpTask; other values
     * start nothing.
     */
    private int format;
    /**
     * Guards against a second task when the retained instance is reattached.
     */
    private boolean started;
    private boolean finished;
    /**
     * Needs one string argument, filled with "0" first and then with each progress count.
     */
    private String messageTemplate;

    /**
     * @param format one of the import formats to use.
     */
    public static MusicStatsImportFragment newInstance(int format) {
        MusicStatsImportFragment f = new MusicStatsImportFragment();
        // Stored under "importtype", so onCreate can read the format back.
        Bundle args = new Bundle();
        args.putInt("importtype", format);
        f.setArguments(args);
        return f;
    }

    /**
     * Requires an attached activity for the toasts. Setting finished then blocks any repeat on
     * reattachment.
     */
    private void showResult() {
        if (result != null) {
            this.showImportResult(result);
        } else {
            this.showImportError();
        }
        finished = true;
    }

    private void showImportError() {
        Toast.makeText(activity, R.string.musicstats_import_error, Toast.LENGTH_SHORT).show();
    }

    private void showImportResult(int count) {
        String message;
        // No items has its own message. Otherwise count picks the plural form and is also the
        // substituted value: for example, 7 shows 7 in the locale's matching form.
        if (count == 0) {
            message = activity.getString(R.string.musicstats_import_none);
        } else {
            message = activity.getResources().getQuantityString(
                    R.plurals.musicstats_import_success, count, count);
        }
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onResult(Object result) {
        // Throws ClassCastException unless the task delivers an Integer or null.
        Integer importCount = (Integer) result;

        if (activity != null) {
            dismissProgress();
            this.result = importCount;
            showResult();
        } else {
            this.result = importCount;
            delivered = true;
        }
    }

    @Override
    public void onProgress(Object[] progress) {
        // Progress reaches the dialog only while it exists, and only the first value is shown.
        Integer[] progressInts = (Integer[]) progress;
        if (progressDialog != null && progressInts != null && progressInts.length > 0) {
            progressDialog.setMessage(String.format(messageTemplate,
                    String.valueOf(progressInts[0])));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (!finished) {
            // Restore activity
            activity = (AppCompatActivity) getActivity();

            // A stored result or the delivered flag skips the dialog and shows the outcome
            // instead.
            if (result == null && !delivered) {
                if (progressDialog == null) {
                    messageTemplate = activity.getString(R.string.musicstats_import_template);
                    // Indeterminate and explicitly not cancelable, so Back cannot dismiss it while
                    // the import runs.
                    progressDialog = ProgressDialog.show(activity,
                            activity.getString(R.string.musicstats_import_title),
                            String.format(messageTemplate, "0"), true, false);
                }
            } else {
                showResult();
            }

            if (!started) {
                // Start the background task
                if (format == 0) {
                    ImportRatingsFromMediaStoreTask task = new ImportRatingsFromMediaStoreTask(activity, this);
                    // The task receives the activity and this fragment as its TaskCallback.
                    task.execute();
                } else if (format == 1) {
                    ImportRatingsFromDumpTask task = new ImportRatingsFromDumpTask(activity, this);
                    task.execute();
                }
                // Set even for an unknown format, so nothing retries later.
                started = true;
            }
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must exist, so create the fragment through newInstance. A missing key reads as
        // 0, which selects the media store import.
        format = getArguments().getInt("importtype");
        // While retained, onCreate and onDestroy are skipped across configuration changes, so
        // these fields survive.
        setRetainInstance(true);
    }

    @Override
    public void onDestroy() {
        // Setting finished here stops a late result from reopening UI on a future attach.
        finished = true;
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // Closes the dialog tied to the outgoing activity's window and clears the reference, so a
        // later result is stored, not shown.
        dismissProgress();
        activity = null;
        super.onDetach();
    }
}
