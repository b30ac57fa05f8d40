/*
 * Turns off sharing for one share guid in the background, then updates the track info fragment
 * from the reply. Any network or JSON exception is printed and becomes a null result, which the UI
 * step reports as no network. On the literal reply OK, the fragment is marked Killed, its switches
 * are turned off, and its details and buttons are redrawn; any other text is shown as a message.
 */
package com.telvanix.android;

import android.os.AsyncTask;
import android.widget.Toast;

import com.telvanix.android.auth.Messages;
import com.telvanix.android.auth.UserSession;
import com.telvanix.android.utils.TelvanixApi;
import com.telvanix.android.utils.TelvanixUtils;
import com.telvanix.android.utils.DialogHelper;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;

class DisableShareTask extends AsyncTask {
	final TrackInfoFragment fragment;

	DisableShareTask(TrackInfoFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected Object doInBackground(Object[] shareGuid) {
		return disableShare((String[]) shareGuid);
	}

	@Override
	protected void onPostExecute(Object jsonString) {
		onShareDisabled((String) jsonString);
	}

	protected String disableShare(String... guid) {
		String jsonString = null;
		try {
			jsonString = TelvanixApi.disableShare(guid[0]);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonString;
	}

	protected void onShareDisabled(String jsonString) {
		super.onPostExecute(jsonString);

        // The analytics event is sent before the result is checked, so failures are counted too.
        // The label is the text after the last dot: report.final.pdf gives pdf, and a name with no
        // dot sends null.
        UserSession.tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Track").setAction("Disable Share").setLabel(fragment.documentName.contains(".") ? fragment.documentName.substring(fragment.documentName.lastIndexOf(".") + 1) : null).build());

		if (fragment.progressDialog.isShowing()) {
			fragment.progressDialog.cancel();
		}

		if (jsonString == null) {
			TelvanixUtils.showToastDefault(fragment.getActivity(), Messages.noNetworkMessage, Toast.LENGTH_LONG);
		} else if (jsonString.equals("OK")) {
			fragment.shareStatus = "Killed";
			fragment.refreshDetails();
			fragment.initSwitches(false);
            fragment.updateButtons();
		} else {
			DialogHelper.showMessage(fragment.getActivity(), jsonString);
		}
	}
}
