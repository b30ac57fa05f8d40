/*
 * Drives one share through background steps, and its package-visible fields link the tasks, the
 * listeners and the views. onCreate binds the views and listeners, copies the launch extras into
 * fields and sets the progress display to 0%. It then starts the first step: DownloadTask when a
 * fileURL extra is present, otherwise EncryptTask on bytes read from the filePath extra.
 */
package com.telvanix.android;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvanix.android.utils.TelvanixUtils;

import java.io.File;
import java.util.List;

/**
 * Shares a file under a passkey: downloads it first when it comes as a URL, encrypts it with the
 * passkey, uploads it with progress and shows the finish screen. Next returns the share to
 * UserActivity under "shareInfo".
 */
public class ExtraEncryptionShareActivity extends BaseActivity {

	TextView headlineView, subtitleView;
	View inProgressLayout, finishLayout, cancelButton, nextButton;
	private ProgressBar progressBar;
	private TextView percentView;

	/**
	 * Filled once from the intent extras in onCreate; any string extra that is absent stays null.
	 */
	String fileUrl, source, sourceToken, password, fileName, message, fileLabel;
	/**
	 * Set in this class only on the file path branch; when a fileURL is given it stays null here.
	 */
	byte[] fileData;
	long destructTime;
	boolean isWebView;
	List<String> recipients, shareOptions;

	/**
	 * The running step: the DownloadTask, then the EncryptTask, then the ExtraEncryptionShareTask.
	 * Cancel stops whichever it holds.
	 */
	AsyncTask runningStep;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_extra_encryption_share);

		headlineView = (TextView) findViewById(R.id.extra_encryption_headline);
		subtitleView = (TextView) findViewById(R.id.extra_encryption_subtitle);
		inProgressLayout = findViewById(R.id.extra_encryption_inprogress);
		finishLayout = findViewById(R.id.extra_encryption_finish);
		progressBar = (ProgressBar) findViewById(R.id.extra_encryption_progress);
		percentView = (TextView) findViewById(R.id.extra_encryption_percent);
		cancelButton = findViewById(R.id.extra_encryption_cancel_btn);
		nextButton = findViewById(R.id.extra_encryption_next_btn);
		cancelButton.setOnClickListener(new CancelShareListener(this));
		nextButton.setOnClickListener(new ShareConfirmListener(this));

		// The extras of UserActivity.launchShareActivity (a URL) or launchShareFileActivity (a
		// file path).
		Intent intent = getIntent();
		fileUrl = intent.getStringExtra("fileURL");
		fileName = intent.getStringExtra("fileName");
		source = intent.getStringExtra("source");
		sourceToken = intent.getStringExtra("sourceToken");
		destructTime = intent.getLongExtra("destructTime", -1);
		isWebView = intent.getBooleanExtra("isWebView", false);
		shareOptions = intent.getStringArrayListExtra("shareOptions");
		recipients = intent.getStringArrayListExtra("recipients");
		message = intent.getStringExtra("message");
		password = intent.getStringExtra("password");
		// Starts the display at 0% before the first step reports any progress.
		setProgressPercent(0);

		if (fileUrl != null) {
			runningStep = new DownloadTask(this).execute();
		} else {
			// When fileURL is absent, a filePath extra is required, since new File(null) throws
			// NullPointerException.
			fileData = TelvanixUtils.readFileBytes(new File(intent.getStringExtra("filePath")));
			runningStep = new EncryptTask(this).execute();
		}
	}

	/**
	 * Writes the same value to the bar and the label, so 42 shows as progress 42 with the text
	 * "42%".
	 */
	void setProgressPercent(int percent) {
		progressBar.setProgress(percent);
		percentView.setText(percent + "%");
	}
}
