/*
 * Turns a share back on, mirroring the disable task. The guid from EnableShareClickListener is
 * sent in the background, and exceptions become a null result reported as no network. OK marks the
 * fragment Active and turns its switches on before details and buttons are redrawn. Any other
 * reply is shown in a message dialog.
 */
package com.telvanix.android;

import android.os.AsyncTask;
import android.widget.Toast;

import com.telvanix.android.auth.Messages;
import com.telvanix.android.auth.UserSession;
import com.telvanix.android.utils.DialogHelper;
import com.telvanix.android.utils.TelvanixApi;
import com.telvanix.android.utils.TelvanixUtils;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;

class EnableShareTask extends AsyncTask {
	final TrackInfoFragment fragment;

	EnableShareTask(TrackInfoFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected Object doInBackground(Object[] shareGuid) {
		// The cast holds because EnableShareClickListener executes with a String array that holds
		// the share guid.
		return enableShare((String[]) shareGuid);
	}

	@Override
	protected void onPostExecute(Object jsonString) {
		onShareEnabled((String) jsonString);
	}

	protected String enableShare(String... guid) {
		String jsonString = null;
		try {
			jsonString = TelvanixApi.enableShare(guid[0]);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonString;
	}

	protected void onShareEnabled(String jsonString) {
		super.onPostExecute(jsonString);

        // Tracked before the reply is checked, so failed attempts are counted too. For example,
        // notes.txt gives the label txt, and a name with no dot gives null.
        UserSession.tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Track").setAction("Enable Share").setLabel(fragment.documentName.contains(".") ? fragment.documentName.substring(fragment.documentName.lastIndexOf(".") + 1) : null).build());

		// Cancels the dialog that EnableShareClickListener opened, so that dialog must be set
		// before the task runs.
		if (fragment.progressDialog.isShowing()) {
			fragment.progressDialog.cancel();
		}

		if (jsonString == null) {
			TelvanixUtils.showToastDefault(fragment.getActivity(), Messages.noNetworkMessage, Toast.LENGTH_LONG);
		} else if (jsonString.equals("OK")) {
			fragment.shareStatus = "Active";
			fragment.refreshDetails();
			fragment.initSwitches(true);
            fragment.updateButtons();
		} else {
			DialogHelper.showMessage(fragment.getActivity(), jsonString);
		}
	}
}
