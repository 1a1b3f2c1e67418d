/*
 * Provides a screen where the user writes feedback and chooses whether to attach logs before
 * sending a report by email. Pressing OK either starts a LogReportTask under a progress dialog,
 * with a ReportCallback wrapping this activity, or calls sendEmail(null) directly. sendEmail
 * dismisses any progress dialog and builds the send intent. The fullscreen flag comes from the
 * launch intent and is kept across recreation through the saved state.
 */
package com.lorvirel.playerprp.utils;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.settings.PlayerProSettings;
import com.lorvirel.playerprp.skin.SkinHelper;

import java.io.File;
import java.util.ArrayList;

public class SendReportActivity extends AppCompatActivity  {

    private PlayerProSettings settings;
    private SkinHelper themeHelper;
    private LogReportTask logTask;
    private EditText feedbackText;
    private CheckBox includeLogsBox;
    private ProgressDialog progressDialog;
    private boolean fullscreen;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        // Saved state takes precedence over the intent extra, so a recreated activity keeps the
        // fullscreen setting it started with.
        if (savedInstanceState != null)
		    fullscreen = savedInstanceState.getBoolean("fullscreen",false);
        else
            fullscreen = getIntent().getBooleanExtra("fullscreen",false);
		super.onCreate(savedInstanceState);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

        if (fullscreen)
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

        this.settings = PlayerProSettings.forContext(this, false);
        this.themeHelper = new SkinHelper(this, this.settings);

        // The views below are looked up only after this call, which receives the layout resource.
        this.themeHelper.applyActivityTheme(this, R.layout.send_report);

        setTitle(getString(R.string.send_report_title));

		this.feedbackText = (EditText) findViewById(R.id.sendreport_feedback);
		this.includeLogsBox = (CheckBox) findViewById(R.id.sendreport_includelogs);

	}

	@Override
	public void onDestroy() {
        // The dialog is dismissed and the log task is cancelled with interruption, so neither
        // outlives the activity when it ends during log generation.
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }

        if (this.logTask != null)
            this.logTask.cancel(true);

        super.onDestroy();
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home button closes the screen, just like cancel.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("fullscreen",this.fullscreen);
		super.onSaveInstanceState(outState);
	}
	
	public void sendReportCancel(View view) {
		finish();
	}
	
	public void sendReportOK(View view) {
        if (this.includeLogsBox.isChecked()) {
            // The dialog is indeterminate and cannot be cancelled, so it stays until sendEmail or
            // onDestroy dismisses it.
            this.progressDialog = ProgressDialog.show(this, "", getString(R.string.sendreport_generating), true, false);
            // The task receives the application context and a callback that holds this activity.
            this.logTask = new LogReportTask(getApplicationContext(), new ReportCallback(this));
            this.logTask.execute();
        } else {
            sendEmail(null);
        }
	}
	
	final void sendEmail(String fileName) {

        // The dialog is null-checked because the no-logs path never shows one.
        if (this.progressDialog != null) {
		    this.progressDialog.dismiss();
		    this.progressDialog = null;
        }

        Intent i;

        // With a file, ACTION_SEND_MULTIPLE carries a list of attachments: the report through
        // FileProvider, with the package name plus ".provider" as authority, and a system trace
        // file as a plain file URI when it is readable. Without a file, a single ACTION_SEND
        // carries only the text.
        if (fileName != null) {
            i = new Intent(Intent.ACTION_SEND_MULTIPLE);
            ArrayList<Uri> files = new ArrayList<Uri>();
            File reportFile = new File(fileName);
            files.add(FileProvider.getUriForFile(this, getPackageName() + ".provider", reportFile));
            File unmountLogFile = new File("/data/anr/traces.txt");
            if (unmountLogFile.canRead()) {
                files.add(Uri.fromFile(unmountLogFile));
            }
            i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        } else {
            i = new Intent(Intent.ACTION_SEND);
        }

        i.putExtra(android.content.Intent.EXTRA_TEXT, this.feedbackText.getText().toString());
        // The message/rfc822 type, together with a recipient and subject, steers the chooser
        // toward mail apps.
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{"reports@mail.example"});
        i.putExtra(Intent.EXTRA_SUBJECT, "PlayerPro log report");
        startActivity(Intent.createChooser(i, getString(R.string.send_report_title)));
	}

}
