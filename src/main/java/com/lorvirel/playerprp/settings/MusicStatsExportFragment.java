/*
 * Runs a ratings export in the background behind a progress dialog and reports the outcome in a
 * toast, surviving activity recreation because the fragment is retained. onActivityCreated binds
 * the current activity, shows the dialog and starts the task once; the task then calls back
 * through onProgress and onResult. A result that arrives while no activity is attached is parked
 * in result with delivered set, and shown on the next onActivityCreated. The finished flag, set
 * after the toast or in onDestroy, stops any later reattachment from reopening the dialog or
 * starting anything.
 */
package com.lorvirel.playerprp.settings;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.TaskCallback;
import com.lorvirel.playerprp.music.ExportRatingsTask;

/**
 * Fragment used to show progress while performing a music stats export operation. The fragment is
 * retained while the export operation takes place and the export results are shown in the
 * UI thread.
 */
public final class MusicStatsExportFragment extends Fragment implements TaskCallback {

    /**
     * Null whenever no dialog is on screen. dismissProgress resets it, so a recreated activity
     * gets a fresh dialog.
     */
    private ProgressDialog progressDialog;
    /**
     * The attached activity, or null between onDetach and the next onActivityCreated. onResult
     * checks it to decide whether the toast can be shown now.
     */
    private AppCompatActivity activity;
    /**
     * Exported item count from the task. If null is delivered, showResult picks the error toast.
     */
    private Integer result;
    /**
     * True when onResult ran with no activity attached, meaning result is waiting to be shown.
     */
    private boolean delivered;

    /**
     * 0 passes "itunes" and 1 passes "songbird" to ExportRatingsTask; any other value starts no
     * task.
     */
    private int format;
    /**
     * Set after the first start, so the retained instance never launches a second export when
     * reattached.
     */
    private boolean started;
    private boolean finished;
    /**
     * Must take one string argument, since it is filled with "0" first and then with each progress
     * count.
     */
    private String messageTemplate;

    /**
     * @param format one of the export formats to use.
     */
    public static MusicStatsExportFragment newInstance(int format) {
        MusicStatsExportFragment f = new MusicStatsExportFragment();
        // The format travels in the arguments bundle under "exportformat", and onCreate reads it
        // back from there.
        Bundle args = new Bundle();
        args.putInt("exportformat", format);
        f.setArguments(args);
        return f;
    }

    /**
     * Needs a non-null activity, because both toasts use it. Setting finished afterwards makes
     * every later onActivityCreated do nothing.
     */
    private void showResult() {
        if (result != null) {
            this.showExportResult(result);
        } else {
            this.showExportError();
        }
        finished = true;
    }

    /**
     * Shows a Toast indicating the export completed with error.
     */
    private void showExportError() {
        Toast.makeText(activity, R.string.musicstats_export_error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a Toast indicating the number of items exported
     *
     * @param count the number of items exported
     */
    private void showExportResult(int count) {
        String message;
        // Zero items gets its own message. Otherwise count picks the plural form and is also the
        // format argument: in English, 1 selects the singular form and 3 the plural, each showing
        // the number.
        if (count == 0) {
            message = activity.getString(R.string.musicstats_export_none);
        } else {
            message = activity.getResources().getQuantityString(
                    R.plurals.musicstats_export_success, count, count);
        }
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * A second call finds null and does nothing, so onResult and onDetach can both call it.
     */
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

        // With an activity attached, the outcome is shown at once; otherwise it is stored for
        // onActivityCreated.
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
        // Only the first progress value is used. Updates are dropped while no dialog exists, for
        // example between detach and reattach.
        Integer[] progressInts = (Integer[]) progress;
        if (progressDialog != null && progressInts != null && progressInts.length > 0) {
            progressDialog.setMessage(String.format(messageTemplate,
                    String.valueOf(progressInts[0])));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Once finished, a recreated activity gets no dialog, no toast and no new task.
        if (!finished) {
            // Restore activity
            activity = (AppCompatActivity) getActivity();

            // Here delivered alone decides; a stored result goes to showResult instead of a
            // dialog.
            if (!delivered) {
                // An existing dialog is kept rather than stacked. After onDetach it is null, so
                // each new activity builds its own.
                if (progressDialog == null) {
                    messageTemplate = activity.getString(R.string.musicstats_export_template);

                    // This four-argument overload makes the dialog indeterminate and not
                    // cancelable.
                    progressDialog = ProgressDialog.show(activity,
                            activity.getString(R.string.musicstats_export_title),
                            String.format(messageTemplate, "0"), true);
                }
            } else {
                showResult();
            }

            if (!started) {
                // Start the task
                if (format == 0) {
                    ExportRatingsTask task =
                            new ExportRatingsTask(activity, "itunes", this);

                    // An empty Void array is passed as the task's parameter list.
                    task.execute(new Void[0]);
                } else if (format == 1) {
                    ExportRatingsTask task =
                            new ExportRatingsTask(activity, "songbird", this);

                    task.execute(new Void[0]);
                }
                // Set even when the format matched neither branch, so a recreation never retries.
                started = true;
            }
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null, so create the fragment through newInstance. A missing
        // key reads as 0, which selects the itunes export.
        this.format = getArguments().getInt("exportformat");
        // While retained, the instance and its fields outlive configuration changes, and onCreate
        // and onDestroy are not repeated for them.
        setRetainInstance(true);
    }

    @Override
    public void onDestroy() {
        // Marks the work as done, so no later onActivityCreated can reopen the dialog or show a
        // toast.
        finished = true;
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // The dialog belongs to the outgoing activity's window, so it is closed and the activity
        // reference cleared; a result arriving afterwards is stored, not shown.
        dismissProgress();
        activity = null;
        super.onDetach();
    }
}
