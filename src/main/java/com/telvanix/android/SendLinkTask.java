/*
 * Posts a share link token, an optional message and a recipient list to the server off the main
 * thread, keeping a loading dialog on screen from onPreExecute until onPostExecute. The
 * constructor turns an empty message into null and needs a non-null string, since it calls length
 * on it. The server's reply picks the outcome: text starting with "Error" is shown in a message
 * dialog, and any other non-null text gives a short success toast.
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
import java.util.ArrayList;

import org.json.JSONException;

// Asynchronously send the share link to the recipients
	class SendLinkTask extends AsyncTask<Void, String, String> {
		final CopyLinkActivity activity;
		private String linkToken;
		private ArrayList<String> recipients;
		private String message;
		private Dialog progressDialog;		
		
		/**
		 * The recipients list is kept by reference, so changes the caller makes before the
		 * background call runs are sent too.
		 */
		public SendLinkTask(CopyLinkActivity activity, String linkToken, ArrayList recipients, String message){
			this.activity = activity;
			
			this.linkToken = linkToken;
			this.recipients = recipients;

			if(message.length()>0)
				this.message = message;
			else
				this.message = null;
		}
		
		@Override
		protected void onPreExecute() {
			progressDialog = DialogHelper.createLoadingDialog(
					activity,
					TelvanixUtils.getResources().getString(R.string.text_sending)
			);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				// Any of the caught exceptions makes this return null, and then onPostExecute
				// shows the no-network message.
				return TelvanixApi.sendShareLink(linkToken, message, recipients);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			if(progressDialog.isShowing())
				progressDialog.cancel();
			
			if(result != null){
				DebugLog.d(result);
				if(!result.startsWith("Error"))
					TelvanixUtils.showToastDefault(activity, "Link sent to recipients", Toast.LENGTH_SHORT);					
				else
					DialogHelper.showMessage(activity, result);
			}
			else
				DialogHelper.showMessage(activity, Messages.noNetworkMessage);
		}
	}
