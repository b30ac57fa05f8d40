/*
 * Handles the OK button of the CAD warning: it closes the dialog, then shares the stored file with
 * its row info and leaves the warning preference unchanged.
 */
package com.telvanix.android;

import android.content.DialogInterface;

import java.io.File;

class RemindOkClickListener implements android.content.DialogInterface.OnClickListener {
		final LocalStorageFragment fragment;
		final File file;
		final String fileInfo;
		RemindOkClickListener(LocalStorageFragment fragment, File file, String fileInfo) {
			super();
			this.fragment = fragment;
			this.file = file;
			this.fileInfo = fileInfo;
		}

		@Override
		public void onClick(final DialogInterface dialog, int which) {
			dialog.cancel();
			fragment.shareFile(file, fileInfo);
		}
	}
