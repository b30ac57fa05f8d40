package com.telvanix.android;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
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
 * Lets the user edit their first and last name, prefilled from TelvanixWebService, and sends the
 * change in a background task.
 */
public class ChangeNameFragment extends Fragment {
	private Button submitBtn;
	private EditText firstName;
	private EditText lastName;
	private LayoutInflater inf;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		inf = inflater;
		View v = inf.inflate(R.layout.fragment_change_name, null);
		final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		firstName = (EditText) v.findViewById(R.id.change_name_first_name);
		lastName = (EditText) v.findViewById(R.id.change_name_last_name);
		firstName.setText(TelvanixWebService.getFirstName());
		firstName.setTextColor(Color.BLACK);
		lastName.setText(TelvanixWebService.getLastName());
		lastName.setTextColor(Color.BLACK);
		submitBtn = (Button) v.findViewById(R.id.change_name_submit_button);
		
		firstName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) 
					imm.showSoftInput(v, 0);
				final String curText = ((EditText) v).getText().toString();
				// The field holds its own label as placeholder text. On focus the label is cleared
				// so typing starts empty, and black marks real input. The match ignores case.
				if (hasFocus && curText.equalsIgnoreCase(getString(R.string.text_firstname))) {
					((EditText) v).setText("");
					((EditText) v).setTextColor(Color.BLACK);
				}
				// curText was read before any change, so both checks see the text as it was when
				// focus moved. An empty field gets the grey label back on blur.
				if (!hasFocus && curText.length() == 0) {
					((EditText) v).setText(getResources().getString(R.string.text_firstname));
					((EditText) v).setTextColor(Color.parseColor("#CCCCCC"));
				}
			}
		});
		lastName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) 
					imm.showSoftInput(v, 0);
				final String curText = ((EditText) v).getText().toString();
				if (hasFocus && curText.equalsIgnoreCase(getString(R.string.text_lastname))) {
					((EditText) v).setText("");
					((EditText) v).setTextColor(Color.BLACK);
				}
				if (!hasFocus && curText.length() == 0) {
					((EditText) v).setText(getResources().getString(R.string.text_lastname));
					((EditText) v).setTextColor(Color.parseColor("#CCCCCC"));
				}
			}
		});
		
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				final String fName = firstName.getText().toString();
				final String lName = lastName.getText().toString();
				boolean err = false;
				String errMsg = "";
				// A field still showing its label counts as empty. Each failure adds one " - "
				// line, and a newline separates them, so two empty fields give a two-line message.
				if (fName.equalsIgnoreCase(getString(R.string.text_firstname)) || fName.length() == 0) {
					err = true;
					if (errMsg.length() > 0)
						errMsg += "\n";
					errMsg += " - " + getString(R.string.message_register_error_empty_firstname);
				}

				if (lName.equalsIgnoreCase(getString(R.string.text_lastname)) || lName.length() == 0) {
					err = true;
					if (errMsg.length() > 0)
						errMsg += "\n";
					errMsg += " - " + getString(R.string.message_register_error_empty_lastname);
				}

				if (err) {
					TelvanixDialog.showMsgDialog(getActivity(), getResources().getString(R.string.text_error), errMsg, null);
				} else {
					submitChangeName(fName, lName);
				}
			}
		});

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	private void submitChangeName(String oldPass, String newPass) {
		ChangePasswordTask task = new ChangePasswordTask();
		task.execute(oldPass, newPass);
	}

	private class ChangePasswordTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				// params[0] is the first name and params[1] the last name, in the order
				// submitChangeName passes them.
				return TelvanixWebService.changeUserName(params[0], params[1]);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Any request, URL or JSON failure ends here, and onPostExecute reports the null as no
			// network.
			return null;
		}

		@Override
		protected void onPostExecute(String str) {
			if (str != null) {
				// A reply starting with "Error" is shown as it stands. Any other reply counts as
				// success.
				if (str.startsWith("Error")) {
					TelvanixDialog.showMsgDialog(getActivity(), str);
				} else {
					// The name is read from the fields again at completion, not taken from the
					// values sent.
					TelvanixWebService.updateName(firstName.getText().toString(), lastName.getText().toString());
					TelvanixDialog.showMsgDialog(getActivity(), getString(R.string.message_change_name_success), new DialogInterface.OnCancelListener() {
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
