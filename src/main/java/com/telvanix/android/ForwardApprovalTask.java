/*
 * Answers one forward request off the UI thread and reports on it. The constructor opens a loading
 * dialog. doInBackground sends the stored guid and flag to TelvanixApi.respondToForward.
 * handleResult then closes the dialog and shows a no-network dialog, the error text, or the toast.
 */
package com.telvanix.android;

import android.app.Dialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.telvanix.android.auth.Messages;
import com.telvanix.android.utils.DebugLog;
import com.telvanix.android.utils.DialogHelper;
import com.telvanix.android.utils.TelvanixApi;
import com.telvanix.android.utils.TelvanixUtils;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;

/**
 * Sends an approve or deny answer for the forward request for shareGuid. Only approval gets a success
 * toast.
 */
class ForwardApprovalTask extends AsyncTask<Void, Void, String> {

	final UserActivity activity;
	private Dialog progressDialog;
	private String shareGuid;
	private boolean approve;
	
	/**
	 * Shows the loading dialog at construction, so create the task on the UI thread and execute it
	 * right away. Only handleResult closes the dialog.
	 */
	public ForwardApprovalTask(UserActivity activity, String shareGuid, boolean approve){
		this.activity = activity;
		progressDialog = DialogHelper.createLoadingDialog(activity, null);
		progressDialog.show();
		this.shareGuid = shareGuid;
		this.approve = approve;
	}

	@Override
	protected String doInBackground(Void... params) {
		return requestForward(params);
	}

	@Override
	protected void onPostExecute(String responseAsString) {
		handleResult(responseAsString);
	}

	protected String requestForward(Void... params) {
		try {
			return TelvanixApi.respondToForward(shareGuid, approve);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A URL, I/O or JSON failure returns null, which handleResult shows as the no-network
		// message.
		return null;
	}

	protected void handleResult(String response) {
		progressDialog.cancel();
		if (response == null){
			// Cancelling this dialog runs ForwardApprovalCancelListener, which calls the
			// activity's goHome.
			DialogHelper.showMessageWithCancel(activity, Messages.noNetworkMessage, new ForwardApprovalCancelListener(this));
		} else {
			DebugLog.d(response);
			// A reply starting with Error is shown as it is; any other reply is taken as success.
			if (response.startsWith("Error")) {
				DialogHelper.showMessage(activity, response);
			} else {
				if (approve){
					TelvanixUtils.showToastDefault(activity, activity.getString(R.string.message_forward_approve), Toast.LENGTH_SHORT);
				}
			}
		}
	}
}
