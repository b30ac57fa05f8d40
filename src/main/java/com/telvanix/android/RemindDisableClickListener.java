/*
 * Handles the "don't remind again" button of the CAD warning: it switches the warning off for the
 * email from getEmail, shares the file with its stored row info, then closes the dialog.
 */
package com.telvanix.android;

import android.content.DialogInterface;

import com.telvanix.android.utils.AppPrefs;
import com.telvanix.android.utils.TelvanixApi;

import java.io.File;

class RemindDisableClickListener implements android.content.DialogInterface.OnClickListener {
	final LocalStorageFragment fragment;
	final File file;
	final String fileInfo;
	RemindDisableClickListener(LocalStorageFragment fragment, File file, String fileInfo) {
		super();
		this.fragment = fragment;
		this.file = file;
		this.fileInfo = fileInfo;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AppPrefs.setAutocadWarning(TelvanixApi.getEmail(), false);
		fragment.shareFile(file, fileInfo);
		dialog.cancel();
	}
}
