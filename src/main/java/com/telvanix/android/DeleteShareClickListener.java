/*
 * Asks for confirmation before deleting the fragment's share. Cancel only closes the dialog, while
 * Yes goes to DeleteConfirmClickListener, which shows a loading dialog and starts the delete task.
 */
package com.telvanix.android;

import android.content.DialogInterface;
import android.view.View;

import com.telvanix.android.utils.DialogHelper;
import com.telvanix.android.utils.TelvanixUtils;

class DeleteShareClickListener implements View.OnClickListener {
	final TrackInfoFragment fragment;

	DeleteShareClickListener(TrackInfoFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		DialogInterface.OnClickListener cancelClickListener = new DeleteCancelClickListener(this);

		DialogInterface.OnClickListener confirmClickListener = new DeleteConfirmClickListener(this);

		// The message uses note or file wording depending on fragment.isNote.
		DialogHelper.showConfirmDialog(fragment.getActivity(),
				null,
				TelvanixUtils.getResources().getString(fragment.isNote ? R.string.message_delete_note_confirm : R.string.message_delete_file_confirm),
				TelvanixUtils.getResources().getString(R.string.text_cancel),
				cancelClickListener,
				TelvanixUtils.getResources().getString(R.string.text_yes),
				confirmClickListener);
	}
}
