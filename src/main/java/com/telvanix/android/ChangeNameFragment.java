/*
 * Builds a form for editing the first and last name. Both fields start in black with values from
 * TelvanixApi. Each field treats its own string resource as a placeholder: the placeholder is
 * cleared on focus and restored in grey when the field is left empty. The submit button gets a
 * RegisterNameClickListener built from this fragment and the input method manager. changeName
 * starts RenameTask with the two names, first then last.
 */
package com.telvanix.android;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.telvanix.android.utils.TelvanixApi;

/**
 * Lets the user edit their first and last name, prefilled from the signed-in user, and sends the
 * change with RenameTask.
 */
public class ChangeNameFragment extends Fragment {
	private Button submitBtn;
	/**
	 * Package-private, unlike submitBtn, so code in this package that holds the fragment can read
	 * both name fields.
	 */
	EditText firstNameField;
	EditText lastNameField;
	private LayoutInflater inf;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		inf = inflater;
		View v = inf.inflate(R.layout.fragment_change_name, null);
		// The one manager instance is captured by both focus listeners and handed to the submit
		// listener.
		final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		firstNameField = (EditText) v.findViewById(R.id.change_name_first_name);
		lastNameField = (EditText) v.findViewById(R.id.change_name_last_name);
		firstNameField.setText(TelvanixApi.getFirstName());
		firstNameField.setTextColor(Color.BLACK);
		lastNameField.setText(TelvanixApi.getLastName());
		lastNameField.setTextColor(Color.BLACK);
		submitBtn = (Button) v.findViewById(R.id.change_name_submit_button);
		
		firstNameField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) 
					imm.showSoftInput(v, 0);
				final String curText = ((EditText) v).getText().toString();
				// Matching ignores case, so a real value that equals the placeholder text in any
				// case is also wiped when the field gains focus.
				if (hasFocus && curText.equalsIgnoreCase(getString(R.string.text_firstname))) {
					((EditText) v).setText("");
					((EditText) v).setTextColor(Color.BLACK);
				}
				// curText was read before any clearing, so only a field left truly empty on blur
				// gets the grey placeholder back.
				if (!hasFocus && curText.length() == 0) {
					((EditText) v).setText(getResources().getString(R.string.text_firstname));
					((EditText) v).setTextColor(Color.parseColor("#CCCCCC"));
				}
			}
		});
		lastNameField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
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
		
		submitBtn.setOnClickListener(new RegisterNameClickListener(this, imm));

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	/**
	 * Sends the names the submit listener has checked.
	 */
	void changeName(String firstName, String lastName) {
		// The array order, first then last, is the parameter order RenameTask receives.
		new RenameTask(this).execute(new String[] {firstName, lastName});
	}
}
