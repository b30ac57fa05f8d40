/*
 * Deletes a share from the track info screen. doInBackground passes the guid array to deleteShare,
 * which calls the server off the UI thread, and onPostExecute hands the reply to onShareDeleted on
 * the UI thread. There the fragment's progress dialog is closed, and the reply decides between a
 * toast, a success dialog and a message dialog. The task is raw-typed, so the arguments must
 * arrive as a String array or the cast throws.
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

class DeleteShareFromInfoTask extends AsyncTask {
	final TrackInfoFragment fragment;

	DeleteShareFromInfoTask(TrackInfoFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected Object doInBackground(Object[] shareGuid) {
		return deleteShare((String[]) shareGuid);
	}

	@Override
	protected void onPostExecute(Object jsonString) {
		onShareDeleted((String) jsonString);
	}

	/**
	 * URL, IO and JSON exceptions are printed and become null, which onShareDeleted reports as a
	 * network error.
	 */
	protected String deleteShare(String... guid) {
		String jsonString = null;
		try {
			// Only the first guid is used; an empty array throws ArrayIndexOutOfBoundsException,
			// which none of the catches below handle.
			jsonString = TelvanixApi.deleteShare(guid[0]);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonString;
	}

	protected void onShareDeleted(String jsonString) {
		super.onPostExecute(jsonString);

        // Logged whatever the result. The extension is the text after the last dot:
        // "report.v2.pdf" gives "pdf", and a name with no dot gives null. documentName must not be
        // null.
        UserSession.tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Track").setAction("Delete Share").setLabel(fragment.documentName.contains(".") ? fragment.documentName.substring(fragment.documentName.lastIndexOf(".") + 1) : null).build());

		if (fragment.progressDialog.isShowing()) {
			fragment.progressDialog.cancel();
		}

		if (jsonString == null) {
			TelvanixUtils.showToastDefault(fragment.getActivity(), Messages.noNetworkMessage, Toast.LENGTH_LONG);
		} else if (jsonString.equals("OK")) {
			// Cancelling the success message leaves the screen through DeleteDoneCancelListener.
			DialogHelper.showMessageWithCancel(fragment.getActivity(),
					TelvanixUtils.getResources().getString(R.string.message_delete_success),
					new DeleteDoneCancelListener(this));
		} else {
			// Any non-null reply other than "OK" is shown word for word in a message dialog.
			DialogHelper.showMessage(fragment.getActivity(), jsonString);
		}
	}
}
