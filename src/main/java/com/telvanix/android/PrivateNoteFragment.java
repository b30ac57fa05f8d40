/*
 * Builds the private-note form: a subject prefilled with the user's full name, a message box, and
 * a submit button whose listener reads both boxes. Every other view in the tree gets a touch
 * listener that hides the keyboard through the inputMethodManager field, which the listeners read
 * from this fragment.
 */
package com.telvanix.android;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.MultiAutoCompleteTextView;
import android.widget.ScrollView;

import com.telvanix.android.utils.TelvanixApi;

/**
 * Fragment for writing a private note.
 *
 */
public class PrivateNoteFragment extends Fragment {

	private LayoutInflater inflater;
	/**
	 * Package-private because both the keyboard-hiding touch listener and the submit listener use
	 * it through this fragment.
	 */
	InputMethodManager inputMethodManager;
	
	EditText subjectBox;
	EditText messageBox;
	private Button submitButton;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		
		View view = this.inflater.inflate(R.layout.fragment_private_note, null);
		subjectBox = (EditText) view.findViewById(R.id.private_note_subject);
		subjectBox.setText("Private Note from " + TelvanixApi.getFullName());
		messageBox = (EditText) view.findViewById(R.id.private_note_message);
		submitButton = (Button) view.findViewById(R.id.private_note_submit_btn);
		submitButton.setOnClickListener(new PrivateNoteSubmitListener(this));
		
		// Must run after submitButton is assigned, because the walk compares each view against it
		// to leave the button out.
		attachTouchListeners(view);
		
		return view;
	}
	
	/**
	 * Set listeners that will hide the keyboard when a view is touched,
	 * except for text boxes, the submit button and scroll views.
	 * @param container the view to process, along with its children
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void attachTouchListeners(View container) {
		// Container views such as layouts get the listener too, and a skipped view still has its
		// children visited below.
		if (!(container instanceof EditText || container instanceof MultiAutoCompleteTextView || container == submitButton || container instanceof ScrollView)) {
			container.setOnTouchListener(new HideKeyboardTouchListener(this));
		}
		
		if (container instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) container).getChildCount(); i++) {
				attachTouchListeners(((ViewGroup) container).getChildAt(i));
			}
		}
	}

}
