/*
 * Shows a multi-purpose text box and a submit button. The button's listener receives this fragment
 * and the input method manager; the fragment itself does no checking or sending.
 */
package com.telvanix.android;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

/**
 * Free-text feedback screen; FeedbackSubmitListener checks and sends the text.
 */
public class FeedbackFragment extends Fragment {
	private Button submitBtn;
	/**
	 * Package-private, unlike the other fields, so code in this package that holds the fragment
	 * can read the typed feedback.
	 */
	EditText textBox;
	private LayoutInflater inf;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		inf = inflater;
		final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		View v = inf.inflate(R.layout.fragment_feedback, null);
		textBox = (EditText) v.findViewById(R.id.feedback_textbox);
		submitBtn = (Button) v.findViewById(R.id.feedback_submit);
		submitBtn.setOnClickListener(new FeedbackSubmitListener(this, imm));
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

}
