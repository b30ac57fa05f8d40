/*
 * Dialog button listener that holds a Dropbox entry and its file information string; a click
 * closes the dialog, turns off the stored warning for the signed-in email and starts GetLinkTask
 * with both values.
 */
package com.telvanix.android;

import android.content.DialogInterface;
import android.os.AsyncTask;

import com.telvanix.android.customcomponents.DropboxEntry;
import com.telvanix.android.utils.AppPrefs;
import com.telvanix.android.utils.TelvanixApi;

/**
 * "Don't remind again" button: clears the warning flag, then fetches the link exactly as OK does.
 */
class DropboxDontRemindClickListener implements DialogInterface.OnClickListener {
	DropboxDontRemindClickListener(DropboxBrowserFragment owner, DropboxEntry item, String fileInfo) {
		this.fragment = owner;
		this.item = item;
		this.fileInfo = fileInfo;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		// The flag is stored per email, so other accounts still see the warning.
		AppPrefs.setAutocadWarning(TelvanixApi.getEmail(), false);
		// Runs on the thread pool rather than the default serial executor, so it does not wait
		// behind other queued AsyncTasks.
		new GetLinkTask(fragment, item, fileInfo).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}
	
	final DropboxBrowserFragment fragment;
	final DropboxEntry item;
	final String fileInfo;
}
