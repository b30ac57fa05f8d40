/*
 * Handles the save button of the camera upload dialog. An empty name keeps the dialog open and
 * shows a centred toast; otherwise the image bytes go on to a ShareSecurityFragment pushed on the
 * back stack.
 */
package com.telvanix.android;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.telvanix.android.utils.TelvanixUtils;

class CameraSaveClickListener implements View.OnClickListener {
	final CameraDialogShowListener dialog;

	CameraSaveClickListener(CameraDialogShowListener dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {

		if (dialog.input.getText().toString().isEmpty()) {

			Toast t = Toast.makeText(dialog.activity, dialog.activity.getString(R.string.message_filename_error_empty), Toast.LENGTH_SHORT);
			t.setGravity(Gravity.CENTER, 0, 0);
			t.show();
		} else {
			dialog.activity.uploadDialog.cancel();
			// The entered name gets .jpeg appended, so holiday becomes holiday.jpeg. That name is
			// used as both filePath and fileName, since the bytes come from memory rather than a
			// file.
			final String fileName = dialog.input.getText().toString() + ".jpeg";

			ShareSecurityFragment fragment = new ShareSecurityFragment();
			Bundle args = new Bundle();
			args.putString("filePath", fileName);
			args.putByteArray("fileData", dialog.data);
			args.putString("fileName", fileName);
			args.putString("source", "Camera");
			// fileInfo is the size formatted for display, while fileSize keeps the raw byte count;
			// both come from data.length.
			args.putString("fileInfo", TelvanixUtils.formatFileSize(dialog.data.length));
			args.putLong("fileSize", dialog.data.length);
			fragment.setArguments(args);
			dialog.activity.replaceFragmentWithBackStack(fragment, true);
		}
	}
}
