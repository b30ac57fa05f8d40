/*
 * Fetches the full track details for the fragment's share and rebinds the screen from the JSON
 * reply. The fragment switches to its loading layout with a loading dialog before the request and
 * switches back afterwards, whatever the outcome. A null reply is reported as no network.
 */
package com.telvanix.android;

import android.os.AsyncTask;
import android.widget.Toast;

import com.telvanix.android.auth.Messages;
import com.telvanix.android.utils.DialogHelper;
import com.telvanix.android.utils.TelvanixApi;
import com.telvanix.android.utils.TelvanixUtils;

import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LoadShareDetailsTask extends AsyncTask {
	final TrackInfoFragment fragment;

	LoadShareDetailsTask(TrackInfoFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// The cast holds because callers pass new Void[0]; the array itself is never read.
		return fetchShareDetails((Void[]) params);
	}

	@Override
	protected void onPostExecute(Object jsonString) {
		onShareLoaded((String) jsonString);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		fragment.showLayout(true);
		// Replaces any dialog already stored on the fragment, such as the one AddRecipientTask
		// cancels before it starts this task.
		fragment.progressDialog = DialogHelper.createLoadingDialog(fragment.getActivity(), null);
		fragment.progressDialog.show();
	}

	protected String fetchShareDetails(Void... nothing) {
		return TelvanixApi.getTrackDetails(fragment.shareGuid);
	}

	protected void onShareLoaded(String jsonString) {
		super.onPostExecute(jsonString);

		if (fragment.progressDialog.isShowing()) {
			fragment.progressDialog.cancel();
		}

		if (jsonString != null) {
			try {
				// Order matters: Share comes first, then Recipients only when non-empty, then the
				// buttons, and TrackDetails last. A missing key, or a ParseException from the
				// fragment calls, skips the remaining steps, but the layout is still restored.
				JSONObject json = new JSONObject(jsonString);

				JSONObject shareDetails = json.getJSONObject("Share");
				fragment.updateShare(shareDetails);
				fragment.refreshDetails();
				fragment.resetView();

				JSONArray recipients = json.getJSONArray("Recipients");
				if (recipients.length() > 0) {
					fragment.updateRecipients(recipients);
				}

                fragment.updateButtons();

				JSONObject trackDetails = json.getJSONObject("TrackDetails");
				fragment.bindTrackDetails(trackDetails);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}

		} else {
			TelvanixUtils.showToastDefault(fragment.getActivity(),
					Messages.noNetworkMessage, Toast.LENGTH_LONG);
		}
		fragment.showLayout(false);
	}
}
