/*
 * Runs the password step of new-user setup in the background and chains the name step after it.
 * onPreExecute shows an untitled loading dialog. doInBackground passes the string params to
 * TelvanixApi.changePassword through requestSetup. onPostExecute hands the result to
 * handleSetupResult, which closes the dialog. NewUserSetupTask is started only for a non-null
 * result that does not start with "Error".
 */
package com.telvanix.android;

import android.app.Dialog;
import android.os.AsyncTask;

import com.telvanix.android.auth.Messages;
import com.telvanix.android.utils.TelvanixApi;
import com.telvanix.android.utils.DialogHelper;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;

/**
 * Task that sends the setup request from the setup screen. If the task
 * executes successfully, it will start a {@link NewUserSetupTask} to
 * actually set the user's name.
 *
 */
class SetupPasswordTask extends AsyncTask<String, Integer, String> {

	final NewUserSetupActivity activity;
	/**
	 * Assigned in onPreExecute, so it stays null until execute is called; handleSetupResult relies
	 * on that order.
	 */
	Dialog progressDialog;
	
	SetupPasswordTask(NewUserSetupActivity activity) {
		this.activity = activity;
	}
	
	@Override
	protected String doInBackground(String... params) {
		return requestSetup(params);
	}
	
	@Override
	protected void onPostExecute(String result) {
		handleSetupResult(result);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = DialogHelper.createLoadingDialog(activity, null);
		progressDialog.show();
	}
	
	/**
	 * Expects at least two parameters, passed in order to TelvanixApi.changePassword. Any URL, I/O
	 * or JSON failure is logged and returned as null.
	 */
	protected String requestSetup(String... params) {
		try {
			return TelvanixApi.changePassword(params[0], params[1]);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	protected void handleSetupResult(String result) {
		// The loading dialog from onPreExecute is closed before any outcome is shown.
		if (progressDialog.isShowing()) {
			progressDialog.cancel();
		}
		
		if (result != null) {
			// A result starting with "Error" is shown as is. Any other non-null result starts the
			// name step with the trimmed name fields as they read now.
			if (result.startsWith("Error")) {
				DialogHelper.showMessage(activity, result);
			}
			else {
				// A new task instance every time, since one AsyncTask can be executed only once.
				new NewUserSetupTask(activity).execute(activity.firstNameField.getText().toString().trim(), activity.lastNameField.getText().toString().trim());
			}
		}
		else {
			// null means requestSetup caught an exception.
			DialogHelper.showMessage(activity, Messages.noNetworkMessage);
		}
	}
	
}
