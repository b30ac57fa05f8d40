package com.telvanix.android;

import android.content.DialogInterface;

import com.telvanix.android.utils.DialogHelper;
import com.telvanix.android.utils.TelvanixUtils;

class DeleteConfirmClickListener implements DialogInterface.OnClickListener {
	final DeleteShareClickListener parent;

	DeleteConfirmClickListener(DeleteShareClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		// The loading dialog is kept on the fragment so DeleteShareFromInfoTask can cancel it once the
		// server replies.
		parent.fragment.progressDialog = DialogHelper.createLoadingDialog(parent.fragment.getActivity(), TelvanixUtils.getResources().getString(R.string.message_deleting));
		parent.fragment.progressDialog.show();
		new DeleteShareFromInfoTask(parent.fragment).execute(new String[]{parent.fragment.shareGuid});
	}
}
