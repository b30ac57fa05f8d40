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
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telvanix.android.adapters.ContactAdapter;
import com.telvanix.android.utils.AppPrefs;
import com.telvanix.android.utils.TelvanixUtils;

import java.util.List;

/**
 * Collects recipients and a message for a share. The file fields are only carried through to the
 * send or to the password step.
 */
public class EnterEmailsFragment extends Fragment{
	// Text field for entering email	
	MultiAutoCompleteTextView addressView;
	
	// Text field for entering message
	EditText messageField;
	ContactAdapter suggestionAdapter;
	
	// Used to show and hide the keyboard
	InputMethodManager inputManager;
	
	List<String> shareOptions;
	
	// Data needed for upload
	byte[] fileData;
	String filePath;
	String fileUrl;
	String fileName;
	String fileInfo;
	String fileMime;
	String source;
	String sourceToken;
	String iconLink;
	String noteContent;
	String noteSubject;
	long destructTime;
	boolean isWebView;

	private Button submitButton;

	private LayoutInflater inflater;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		this.inflater = inflater;
		inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		View v = inflater.inflate(R.layout.fragment_enter_emails, null);
		
		// Get the fragment arguments
		if(getArguments() != null){
			filePath = getArguments().getString("filePath");
			// The key is "fileURL" with capitals, the same key EnterEmailsSubmitListener writes when
			// forwarding.
			fileUrl = getArguments().getString("fileURL");
			fileData = getArguments().getByteArray("fileData");
			fileName = getArguments().getString("fileName");
			fileInfo = getArguments().getString("fileInfo");
			source = getArguments().getString("source");
			fileMime = getArguments().getString("fileMime");
			sourceToken = getArguments().getString("sourceToken");
			iconLink = getArguments().getString("iconLink");
			// Bundle.getLong returns 0 when "destructTime" is absent.
			destructTime = getArguments().getLong("destructTime");
			isWebView = getArguments().getBoolean("isWebView");
			noteContent = getArguments().getString("noteContent");
			noteSubject = getArguments().getString("noteSubject");
			shareOptions = getArguments().getStringArrayList("shareOptions");
		}
		
		TextView fileNameView = (TextView)v.findViewById(R.id.enter_emails_fileName);
		fileNameView.setText(fileName);
		TextView fileInfoView = (TextView)v.findViewById(R.id.enter_emails_fileInfo);
		fileInfoView.setText(fileInfo);
		
		// Display the thumbnail if available. 
		// Else check the source. If Google Drive, display the logo.
		// Else, get the extension and display the logo.
		if(iconLink != null){
			((ImageView)v.findViewById(R.id.enter_emails_fileIcon)).setImageBitmap(AppPrefs.getCachedBitmap(iconLink));
			((ImageView)v.findViewById(R.id.enter_emails_fileIcon)).setAlpha(1.0f);
		}
		else if(source.equals("Google Drive")){
			((ImageView)v.findViewById(R.id.enter_emails_fileIcon)).setImageDrawable(TelvanixUtils.getIconForMimeType(getActivity(), fileMime));
		}
		else if(!source.equals("Note")){		
			// ext stays null for a name without a dot. "report.final.pdf" gives "pdf" because the
			// last dot is used.
			String ext = null;
			if(fileName.contains(".")){
				int dotIndex = fileName.lastIndexOf('.');
				ext = fileName.substring(dotIndex + 1);			
			}
			((ImageView)v.findViewById(R.id.enter_emails_fileIcon)).setImageDrawable(TelvanixUtils.getFileIcon(getActivity(), ext));
			((ImageView)v.findViewById(R.id.enter_emails_fileIcon)).setAlpha(1.0f);
		}
		else if(source.equals("Note")){
			((TextView)v.findViewById(R.id.enter_emails_fileName)).setText(noteSubject);
			((TextView)v.findViewById(R.id.enter_emails_fileInfo)).setVisibility(View.GONE);
			((ImageView)v.findViewById(R.id.enter_emails_fileIcon)).setImageResource(R.drawable.private_note);
			((ImageView)v.findViewById(R.id.enter_emails_fileIcon)).setAlpha(0.5f);
		}
		
		addressView = (MultiAutoCompleteTextView) v.findViewById(R.id.enter_emails_address);
		// Prepare the Auto complete text views
		suggestionAdapter = new ContactAdapter(
				getActivity(), 
				android.R.layout.simple_list_item_1, 
				TelvanixUtils.getContactsWithSuggestions(getActivity(), null)
		);

		addressView.setAdapter(suggestionAdapter);
		// The comma tokenizer keeps completion in step with the split on "," in the listeners.
		addressView.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
		
		// Add a text change listener to update the suggestions
		addressView.addTextChangedListener(new EnterEmailsTextWatcher(this));	

		// Make the keyboard visible 
		addressView.setOnFocusChangeListener(new FocusKeyboardListener(this));

		messageField = (EditText)v.findViewById(R.id.enter_emails_message);
		// Note shares have no message, so the field is hidden.
		if(source.equals("Note"))
			messageField.setVisibility(View.GONE);

		// On click listener for the submit button
		submitButton = (Button)v.findViewById(R.id.enter_emails_submit_btn);
		// The "password" option also makes EnterEmailsSubmitListener go to the password step instead of
		// sending.
		if(shareOptions.contains("password"))
			submitButton.setText(getString(R.string.text_share_security_button_addpassword));
		else
			submitButton.setText(getString(R.string.text_send_uppercase));
		submitButton.setBackgroundResource(isWebView ? R.drawable.medium_button : R.drawable.high_button);		
		submitButton.setOnClickListener(new EnterEmailsSubmitListener(this));
		
		// Set a hide keyboard touch listener
		hideKeyboardOnTouch(v);
		
		return v;
	}
	
	/**
	 * Recursively gives every non-text view a keyboard-hiding touch listener, so a tap outside the
	 * inputs closes the keyboard. Text fields and ScrollViews are left alone so typing and
	 * scrolling work as usual.
	 */
	private void hideKeyboardOnTouch(View view){
		// Set up touch listener for non-text box views to hide keyboard.
	    if (!(view instanceof EditText) 
	    		&& !(view instanceof MultiAutoCompleteTextView) 
	    		&& !(view instanceof ScrollView) 
	    ) {
	    	view.setOnTouchListener(new EnterEmailsHideKeyboardListener(this));
	    }
	    
	    //If a layout container, iterate over children and seed recursion.
	    if (view instanceof ViewGroup) {
	        // ViewGroups themselves get the listener too, and then their children are visited.
	        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
	            View innerView = ((ViewGroup) view).getChildAt(i);
	            hideKeyboardOnTouch(innerView);
	        }
	    }
	}
	
}
