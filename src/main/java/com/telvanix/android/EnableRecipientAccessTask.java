/*
 * Restores a recipient's access from the track info screen and updates that recipient's row.
 * doInBackground casts its params to String[] and calls enableAccess off the UI thread, and
 * onPostExecute passes the reply to onAccessEnabled on the UI thread, which closes the fragment's
 * progress dialog and then shows a toast, updates the row or shows a message dialog.
 */
package com.telvanix.android;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.telvanix.android.auth.Messages;
import com.telvanix.android.utils.DialogHelper;
import com.telvanix.android.utils.TelvanixApi;
import com.telvanix.android.utils.TelvanixUtils;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;

/**
 * Restores a recipient's access; params[0] and params[1] are both required, in that order.
 */
class EnableRecipientAccessTask extends AsyncTask {
	final TrackInfoFragment fragment;

	@Override
	protected Object doInBackground(Object[] params) {
		return enableAccess((String[]) params);
	}

	@Override
	protected void onPostExecute(Object jsonString) {
		onAccessEnabled((String) jsonString);
	}

	/**
	 * The row whose label is hidden once the server accepts the change.
	 */
	private RecipientViewHolder holder;

	public EnableRecipientAccessTask(TrackInfoFragment fragment, RecipientViewHolder holder) {
		this.fragment = fragment;
		this.holder = holder;
	}

	/**
	 * Fewer than two params throws ArrayIndexOutOfBoundsException, which is not one of the caught
	 * exceptions.
	 */
	protected String enableAccess(String... params) {
		String jsonString = null;
		try {
			// URL, IO and JSON exceptions are printed and become null, which is then reported as a
			// network error.
			jsonString = TelvanixApi.enableReceiveAccess(params[0], params[1]);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonString;
	}

	protected void onAccessEnabled(String jsonString) {
		super.onPostExecute(jsonString);
		if (fragment.progressDialog.isShowing()) {
			fragment.progressDialog.cancel();
		}

		// A null reply means enableAccess caught an exception, and it is reported as no network
		// whichever exception it was.
		if (jsonString == null) {
			TelvanixUtils.showToastDefault(fragment.getActivity(), Messages.noNetworkMessage, Toast.LENGTH_LONG);
		} else if (jsonString.equals("OK")) {
			// Only the label of this row changes; the rest of the screen is not reloaded.
			holder.label.setVisibility(View.GONE);

		} else {
			// Any other non-null reply is shown word for word, and the row's label stays visible.
			DialogHelper.showMessage(fragment.getActivity(), jsonString);
		}

	}

}
