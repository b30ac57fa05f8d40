package com.telvanix.android;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.telvanix.android.config.AppConfig;
import com.telvanix.android.utils.TelvanixDialog;
import com.telvanix.android.utils.TelvanixWebService;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;

/**
 * Sends the free-text feedback to the server and shows progress while it is sent.
 */
public class FeedbackFragment extends Fragment {
	private Button submitBtn;
	private EditText feedbackText;
	private LayoutInflater inf;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		inf = inflater;
		final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		View v = inf.inflate(R.layout.fragment_feedback, null);
		feedbackText = (EditText) v.findViewById(R.id.feedback_textbox);
		submitBtn = (Button) v.findViewById(R.id.feedback_submit);
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				// Disabled first so repeat taps do not start a second task. It is re-enabled only
				// on the empty-message path.
				v.setEnabled(false);
				final String msg = feedbackText.getText().toString();
				// Any non-empty text is sent, including text of spaces only.
				if (msg.length() > 0) {
					SendFeedBackTask task = new SendFeedBackTask();
					task.execute(msg);
				} else {
					TelvanixDialog.showMsgDialog(getActivity(), getResources().getString(R.string.message_feedback_error_empty));
					v.setEnabled(true);
				}
			}
		});
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}
	
	private class SendFeedBackTask extends AsyncTask<String, Void, String> {
		private Dialog dialog;
		
		@Override
		public void onPreExecute()
		{
			// Shown on the UI thread before the request starts and closed in onPostExecute.
			dialog = TelvanixDialog.createDialog(getActivity(), getString(R.string.message_feedback_sending));
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				return TelvanixWebService.sendFeedback(params[0]);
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
		protected void onPostExecute(String str) {
			// Closed first, whatever the result, so the progress dialog never stays over the
			// outcome message.
			if (dialog != null && dialog.isShowing())
				dialog.cancel();
			if (str != null) {
				// A reply starting with "Error" is shown as it stands. Any other reply counts as
				// success, and a null reply means the request failed.
				if (str.startsWith("Error")) {
					TelvanixDialog.showMsgDialog(getActivity(), str);
				} else {
					TelvanixDialog.showMsgDialog(getActivity(), getString(R.string.message_feedback_success), new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							getActivity().onBackPressed();
						}
					});
				}
			} else {
				TelvanixDialog.showMsgDialog(getActivity(), AppConfig.noNetworkMsg);
			}
		}
	}
}
