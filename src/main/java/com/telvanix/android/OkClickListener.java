/*
 * Handles the OK button of the AutoCAD warning by closing the dialog and starting GetLinkTask for
 * the tapped file with the item and info text the fragment captured.
 */
package com.telvanix.android;

import android.content.DialogInterface;
import android.os.AsyncTask;

import com.telvanix.android.customcomponents.DropboxEntry;

class OkClickListener implements DialogInterface.OnClickListener {
	OkClickListener(DropboxBrowserFragment fragment, DropboxEntry item, String fileInfo) {
		this.fragment = fragment;
		this.item = item;
		this.fileInfo = fileInfo;
	}

	public void onClick(DialogInterface dialog, int which) {
		// Closed before GetLinkTask's constructor shows its own loading dialog.
		dialog.cancel();
		new GetLinkTask(fragment, item, fileInfo).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}
	
	final DropboxBrowserFragment fragment;
	final DropboxEntry item;
	final String fileInfo;
}
