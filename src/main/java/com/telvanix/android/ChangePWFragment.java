/*
 * Collects the current and new password, validates them on submit and sends them off the main
 * thread. Both fields show a grey placeholder while empty and switch to masked input once the user
 * starts typing. The new-password field also rejects any edit containing characters outside
 * printable ASCII. A valid submit runs ChangePasswordTask, whose result selects an error, success
 * or no-network dialog.
 */
package com.telvanix.android;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.telvanix.android.auth.Messages;
import com.telvanix.android.utils.TelvanixDialog;
import com.telvanix.android.utils.TelvanixWebService;
import com.telvanix.android.utils.TelvanixUtils;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;

public class ChangePWFragment extends Fragment {
	private Button submitBtn;
	private EditText oldPw;
	private EditText newPw;
	private LayoutInflater inf;
	/**
	 * Returning an empty string drops the whole inserted range, and returning null keeps it
	 * unchanged. So one bad character rejects the entire edit: pasting "abé" inserts nothing and
	 * the toast names é. Only characters from space (0x20) through tilde (0x7E) pass.
	 */
	private InputFilter filter = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) 
		{ 
			for (int i = start; i < end; i++) { 
				if (!(0x20 <= source.charAt(i) && source.charAt(i) <= 0x7E)) {
					TelvanixUtils.showToast(getActivity(), String.format(getResources().getString(R.string.message_error_invalid_character), source.charAt(i)), Toast.LENGTH_SHORT, Gravity.CENTER);
					return ""; 
				} 
			} 
			return null; 
		} 
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		inf = inflater;
		View v = inf.inflate(R.layout.fragment_changepw, null);
		final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		oldPw = (EditText) v.findViewById(R.id.changePW_old_pw);
		newPw = (EditText) v.findViewById(R.id.changePW_new_pw);
		// Only the new password is filtered; the old-password field accepts any character.
		newPw.setFilters(new InputFilter[]{filter});
		submitBtn = (Button) v.findViewById(R.id.changePW_submit_button);
		
		oldPw.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) 
					imm.showSoftInput(v, 0);
				final String curText = ((EditText) v).getText().toString();
				// Clearing the placeholder also switches the field to masked password input, so
				// the hint is readable but anything typed is hidden.
				if (hasFocus && curText.equalsIgnoreCase(getResources().getString(R.string.text_old_password))) {
					((EditText) v).setText("");
					((EditText) v).setTextColor(Color.BLACK);
					((EditText) v).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				// An empty field on blur goes back to the grey hint with plain text input, so the
				// hint is not shown as dots.
				if (!hasFocus && curText.length() == 0) {
					((EditText) v).setText(getResources().getString(R.string.text_old_password));
					((EditText) v).setTextColor(Color.parseColor("#CCCCCC"));
					((EditText) v).setInputType(InputType.TYPE_CLASS_TEXT);
				}
			}
		});
		// Same placeholder and masking cycle as the old-password field, keyed to the new-password
		// placeholder string.
		newPw.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) 
					imm.showSoftInput(v, 0);
				final String curText = ((EditText) v).getText().toString();
				if (hasFocus && curText.equalsIgnoreCase(getResources().getString(R.string.text_new_password))) {
					((EditText) v).setText("");
					((EditText) v).setTextColor(Color.BLACK);
					((EditText) v).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				if (!hasFocus && curText.length() == 0) {
					((EditText) v).setText(getResources().getString(R.string.text_new_password));
					((EditText) v).setTextColor(Color.parseColor("#CCCCCC"));
					((EditText) v).setInputType(InputType.TYPE_CLASS_TEXT);
				}
			}
		});
		
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the keyboard before any dialog appears.
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				final String oldPwText = oldPw.getText().toString();
				final String newPwText = newPw.getText().toString();
				// Both checks always run, so the dialog lists every problem at once. Each message
				// gets a " - " prefix and messages are joined by newlines. For example, an empty
				// old password plus a weak new one gives " - <empty>\n - <invalid>".
				boolean err = false;
				String errMsg = "";
				// This placeholder test is case-sensitive, unlike the one in the focus listener.
				// An untouched field still holding its hint counts as empty.
				if (oldPwText.length() == 0 || oldPwText.equals(getResources().getString(R.string.text_old_password))) {
					err = true;
					if (errMsg.length() > 0)
						errMsg += "\n";
					errMsg += " - " + getResources().getString(R.string.message_change_password_error_empty);
				}
				
				// The new field is not tested against its placeholder, so an untouched field sends
				// its hint text to isStrongPassword.
				if (!TelvanixUtils.isStrongPassword(newPwText)) {
					err = true;
					if (errMsg.length() > 0)
						errMsg += "\n";
					errMsg += " - " + getResources().getString(R.string.message_register_error_invalid_password);
				}

				if (err) {
					TelvanixDialog.showMsgDialog(getActivity(), getResources().getString(R.string.text_error), errMsg, null);
				} else {
					submitChangePw(oldPwText, newPwText);
				}
			}
		});

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	private void submitChangePw(String oldPass, String newPass) {
		ChangePasswordTask task = new ChangePasswordTask();
		task.execute(oldPass, newPass);
	}

	/**
	 * The web call runs on a background thread and the result is handled on the UI thread. The
	 * returned string, or null, is the only thing passed between the two steps.
	 */
	private class ChangePasswordTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				// params holds the old password, then the new one, matching the execute call in
				// submitChangePw.
				return TelvanixWebService.changePassword(params[0], params[1]);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Any of the three caught exceptions ends here. A malformed URL or bad JSON is
			// therefore reported the same way as a network failure.
			return null;
		}

		@Override
		protected void onPostExecute(String response) {
			if (response != null) {
				// A response starting with "Error" is shown verbatim; any other non-null response
				// counts as success.
				if (response.startsWith("Error")) {
					TelvanixDialog.showMsgDialog(getActivity(), response);
				} else {
					// Cancelling the success dialog runs the activity's back handling, which
					// leaves this screen.
					TelvanixDialog.showMsgDialog(getActivity(), getString(R.string.message_change_password_success), new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							getActivity().onBackPressed();
						}
					});
				}
			} else {
				TelvanixDialog.showMsgDialog(getActivity(), Messages.noNetworkMessage);
			}
		}
	}
}
