/*
 * Lets the user email a file to one or more addresses. onCreateView reads the file's path, URL,
 * bytes, name and info from the fragment arguments, builds the recipient, self-destruct, message
 * and express-link controls, and wires both send buttons to one click listener. That listener
 * checks and deduplicates the addresses and stores new ones, plus the chosen self-destruct
 * position, in TelvanixCache under the current account email. It then starts ShareLinkTask when a
 * URL was given and ShareUploadTask otherwise. Each task shows a progress dialog from its
 * constructor, calls TelvanixWebService off the UI thread, records a tracking event on success and
 * navigates away once the success dialog is cancelled.
 */
package com.telvanix.android;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.telvanix.android.adapters.ContactAdapter;
import com.telvanix.android.auth.Messages;
import com.telvanix.android.config.TrackingConfig;
import com.telvanix.android.utils.TelvanixCache;
import com.telvanix.android.utils.TelvanixDialog;
import com.telvanix.android.utils.TelvanixWebService;
import com.telvanix.android.utils.Logger;
import com.telvanix.android.utils.TelvanixUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class ShareEmailFragment extends Fragment {
	private Button sendButton;
	private View quickSendButton;
	/**
	 * Filled from the fragment arguments in onCreateView; a non-null url sends the file as a link,
	 * otherwise the bytes in data are uploaded.
	 */
	private String path, url, name, info;
	private byte[] data;
	private EditText msgText;
	private MultiAutoCompleteTextView recipientsText;
	private Spinner spinner;
	private LayoutInflater inf;
	private InputMethodManager imm;
	/**
	 * Seconds picked in the spinner, copied from DESTRUCT_TIME_LIST_VALUE by the selection
	 * listener; position 2 gives 86400, one day.
	 */
	private int time;
	private Switch convenientLink;

	/**
	 * Receives the same selectedContact list on every refresh, so suggestions follow what is typed
	 * in the recipient field.
	 */
	private ContactAdapter contactPickerAdapter;
	/** The addresses typed so far, left out of the suggestions. */
	private ArrayList<String> selectedContact = new ArrayList<String>();
	/** Seconds for each item of destruction_time_array, in the same order; -1 is never. */
	private static final int[] DESTRUCT_TIME_LIST_VALUE = {600, 3600, 86400, 604800, 2592000, -1};

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		inf = inflater;
		imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// name is dereferenced below, so the arguments must carry a non-null fileName.
		path = getArguments().getString("filePath");
		url = getArguments().getString("fileURL");
		data = getArguments().getByteArray("fileData");
		name = getArguments().getString("fileName");
		info = getArguments().getString("fileInfo");

		View v = inf.inflate(R.layout.fragment_share_email, null);

		((TextView) v.findViewById(R.id.share_email_fileName)).setText(name);
		((TextView) v.findViewById(R.id.share_email_fileInfo)).setText(info);

		// The extension is the text after the last dot: "report.final.pdf" gives "pdf". A name
		// without a dot passes null to getFileIcon.
		String ext = null;
		if (name.contains(".")) {
			ext = name.substring(name.lastIndexOf('.') + 1);
		}
		((ImageView) v.findViewById(R.id.share_email_fileIcon))
				.setImageDrawable(TelvanixUtils.getFileIcon(getActivity(), ext));

		convenientLink = (Switch) v.findViewById(R.id.share_email_switch);

		recipientsText = ((MultiAutoCompleteTextView) v
				.findViewById(R.id.share_email_address));

		contactPickerAdapter = new ContactAdapter(getActivity(),
				android.R.layout.simple_list_item_1,
				TelvanixUtils.getContactsWithSuggestions(getActivity(), selectedContact));
		recipientsText.setAdapter(contactPickerAdapter);
		recipientsText
				.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
		// Each edit re-splits the whole field on commas and rebuilds selectedContact from its
		// non-blank, trimmed parts, then refreshes the suggestions.
		recipientsText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String[] recipients = recipientsText.getText().toString()
						.split("[,]");
				selectedContact.clear();
				for (String recipient : recipients) {
					if (recipient.trim().length() != 0) {
						selectedContact.add(recipient.trim());
					}
				}
				updateRecipientsList();
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		recipientsText.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					imm.showSoftInput(v, 0);
				else
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});

		// configure spinner for self-destruction time
		spinner = ((Spinner) v.findViewById(R.id.share_email_spinner));
		// Both overrides cast the row to TextView to centre it, which relies on the stock spinner
		// layouts having a TextView as their root.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item, getResources()
						.getStringArray(R.array.destruction_time_array)) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				((TextView) v).setGravity(Gravity.CENTER);

				return v;
			}

			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {
				View v = super.getDropDownView(position, convertView, parent);
				((TextView) v).setGravity(Gravity.CENTER);

				return v;
			}
		};
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		// The cache holds a spinner position, not seconds, so the string array and
		// DESTRUCT_TIME_LIST_VALUE must keep the same order for a saved choice to mean the same
		// time.
		spinner.setSelection(TelvanixCache.getLastSelfDestructTime(TelvanixWebService
				.getCurEmail()));
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(
					android.widget.AdapterView<?> parent, View view, int pos,
					long id) {
				time = DESTRUCT_TIME_LIST_VALUE[pos];
			}

			public void onNothingSelected(
					android.widget.AdapterView<?> arg0) {
			}
		});

		msgText = (EditText) v.findViewById(R.id.share_email_message);
		// The gray text_optional string works as a placeholder. Gaining focus turns the text black
		// and clears it if it equals the placeholder, ignoring case. Losing focus with an empty
		// field puts the gray placeholder back.
		msgText.setOnFocusChangeListener(new OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					imm.showSoftInput(v, 0);
				String curText = ((EditText) v).getText().toString();
				if (hasFocus) {
					((EditText) v).setTextColor(Color.BLACK);
					if (curText.equalsIgnoreCase(getResources().getString(
							R.string.text_optional)))
						((EditText) v).setText("");
				}
				if (!hasFocus && curText.length() == 0) {
					((EditText) v).setText(getResources().getString(
							R.string.text_optional));
					((EditText) v).setTextColor(Color.parseColor("#CCCCCC"));
				}
			}
		});

		OnClickListener listener = new OnClickListener() {

			public void onClick(View v) {
				// performCompletion commits a highlighted suggestion into the field before the
				// text is read.
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				recipientsText.performCompletion();
				String text = recipientsText.getText().toString();
				String[] recipients = text.split("[,]");
				ArrayList<String> addresses = new ArrayList<String>();
				ArrayList<String> cachedRecipients = TelvanixCache
						.getCachedRecipient(TelvanixWebService.getCurEmail());

				// An entirely empty field is caught here. A field of only commas or spaces passes
				// this check and is caught by the empty-list check after the loop.
				if (text.length() == 0) {
					TelvanixDialog
							.showMsgDialog(
									getActivity(),
									getResources()
											.getString(
													R.string.message_error_share_norecipient));
					return;
				}
				for (int i = 0; i < recipients.length; i++) {
					recipients[i] = recipients[i].trim().toLowerCase();
					if (recipients[i].length() != 0) {
						if (!isValidEmail(recipients[i])) {
							TelvanixDialog
									.showMsgDialog(
											getActivity(),
											String.format(
													getResources()
															.getString(
																	R.string.message_error_share_invalid_email),
													recipients[i]));
							return;
						}
						if (!addresses.contains(recipients[i])) {
							addresses.add(recipients[i]);
							if (!cachedRecipients.contains(recipients[i])) {
								TelvanixCache.addRecipient(
										TelvanixWebService.getCurEmail(),
										recipients[i]);
							}
						}
					}
				}
				if (addresses.size() == 0) {
					TelvanixDialog
							.showMsgDialog(
									getActivity(),
									getResources()
											.getString(
													R.string.message_error_share_norecipient));
					return;
				}

				String customMsg = "";
				// Only black text counts as a message typed by the user, so the gray placeholder
				// is never sent. Newlines become <br/> for the email body.
				if (msgText.getTextColors().getDefaultColor() == Color.BLACK)
					customMsg = msgText.getText().toString().trim()
							.replace("\n", "<br/>");

				TelvanixCache.saveLastSelfDestructTime(
						TelvanixWebService.getCurEmail(),
						spinner.getSelectedItemPosition());

				Logger.logDebug(addresses.size() + "");

				// The same addresses list object is passed to the task and read again in
				// onPostExecute for the recipient count.
				if (url != null) {
					ShareLinkTask task = new ShareLinkTask(time, "Dropbox",
							path, url, "Active", addresses, customMsg,
							convenientLink.isChecked());
					task.execute();
				} else {
					ShareUploadTask task = new ShareUploadTask(name, data, time,
							"Upload", "Active", addresses, customMsg,
							convenientLink.isChecked());
					task.execute();
				}
			}
		};
		sendButton = (Button) v.findViewById(R.id.share_email_send_button);
		sendButton.setOnClickListener(listener);

		quickSendButton = v.findViewById(R.id.share_email_flyer);
		quickSendButton.setOnClickListener(listener);

		setupUI(v);
		return v;
	}

	private void setupUI(View view) {
		// Walks the view tree recursively and gives every view except the text fields a touch
		// listener that hides the keyboard. Returning false leaves the touch for the view's normal
		// handling, so buttons still get their clicks.
		if (!(view instanceof EditText) && !(view instanceof MultiAutoCompleteTextView)) {
			view.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					return false;
				}
			});
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View innerView = ((ViewGroup) view).getChildAt(i);
				setupUI(innerView);
			}
		}
	}

	/**
	 * Rebuilds the suggestion list from contacts, leaving out the addresses already in
	 * selectedContact.
	 */
	private void updateRecipientsList() {
		contactPickerAdapter.setContacts(TelvanixUtils.getContactsWithSuggestions(
				getActivity(), selectedContact));
	}

	private boolean isValidEmail(String email) {
		boolean isValid = false;

		String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";

		Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(email);

		if (matcher.matches())
			isValid = true;
		return isValid;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private class ShareLinkTask extends AsyncTask<String, Void, String> {

		private int destructTime;
		private String src, path, url, status, msg;
		private List<String> recipients;
		private Dialog dialog;
		private boolean isConvenient;

		public ShareLinkTask(int destructTime, String src, String path,
				String url, String status, List<String> recipients, String msg,
				boolean isConvenient) {
			this.destructTime = destructTime;
			this.src = src;
			this.path = path;
			this.url = url;
			this.status = status;
			this.recipients = recipients;
			this.msg = msg;
			this.isConvenient = isConvenient;
			// The progress dialog is shown from the constructor, which runs on the UI thread where
			// the click listener builds the task, and onPostExecute cancels it.
			dialog = TelvanixDialog.createDialog(getActivity(), getResources()
					.getString(R.string.message_sharing));
			dialog.show();
		}

		/**
		 * Any of the three caught exceptions ends in null, which onPostExecute reports as the
		 * no-network message.
		 */
		protected String doInBackground(String... params) {
			try {
				return TelvanixWebService.shareFile(destructTime, src, path, url,
						status, recipients, msg, isConvenient);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(String result) {
			dialog.cancel();
			// The dialog is cancelled first. If the fragment is no longer attached, nothing else
			// runs, so getActivity() and getResources() are never reached without an activity.
			if (!isAdded())
				return;
			if (result == null) {
				TelvanixDialog.showMsgDialog(getActivity(),
						Messages.noNetworkMessage);
			} else {
				Logger.logDebug(result);
				// A result starting with "Error" is shown to the user as it is. Any other non-null
				// result counts as success.
				if (result.startsWith("Error")) {
					TelvanixDialog.showMsgDialog(getActivity(), result);
				} else {
					try {
						JSONObject props = new JSONObject();
						props.put("Source", "Dropbox");
						props.put("ExpressLink", isConvenient);
						props.put("DestructSeconds", destructTime);
						props.put("Recipients", recipients.size());
						// FileType keeps the dot, so "photo.jpg" is tracked as ".jpg", and a name
						// without a dot as "".
						props.put("FileType",
								name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')) : "");
						if (TrackingConfig.mMixpanelAPI != null)
							TrackingConfig.mMixpanelAPI.track("Share", props);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					TelvanixDialog
							.showMsgDialog(
									getActivity(),
									getResources().getString(
											R.string.message_share_success),
									new OnCancelListener() {
										public void onCancel(
												DialogInterface dialog) {
											// data is the fragment's field here, so a link share
											// made without file bytes goes to the Dropbox home,
											// and one with bytes goes back a screen.
											if (data == null)
												toHomeDropbox();
											else
												getActivity().onBackPressed();
										}
									});
				}
			}
		}
	}

	private class ShareUploadTask extends AsyncTask<Void, Void, String> {

		private String name;
		private byte[] data;
		private int destructTime;
		private String src, status, msg;
		private ArrayList<String> addresses;
		private Dialog dialog;
		private boolean isConvenient;

		public ShareUploadTask(String name, byte[] data, int destructTime,
				String src, String status, ArrayList<String> addresses, String msg,
				boolean isConvenient) {
			this.name = name;
			this.data = data;
			this.destructTime = destructTime;
			this.src = src;
			this.status = status;
			this.addresses = addresses;
			this.msg = msg;
			this.isConvenient = isConvenient;
			dialog = TelvanixDialog.createDialog(getActivity(), getResources()
					.getString(R.string.message_sharing));
			dialog.show();
		}

		/**
		 * Unlike ShareLinkTask, no checked exceptions are caught here. A null or "Error" result
		 * from shareUploadFile is handled in onPostExecute.
		 */
		protected String doInBackground(Void... params) {
			return TelvanixWebService.shareUploadFile(name, data, destructTime,
					src, status, addresses, msg, isConvenient);
		}

		protected void onPostExecute(String result) {
			dialog.cancel();
			if (!isAdded())
				return;
			if (result == null) {
				TelvanixDialog.showMsgDialog(getActivity(),
						Messages.noNetworkMessage);
			} else if (result.startsWith("Error")) {
				TelvanixDialog.showMsgDialog(getActivity(), result);
			} else {
				try {
					JSONObject props = new JSONObject();
					props.put("Source", "Upload");
					props.put("ExpressLink", isConvenient);
					props.put("DestructSeconds", destructTime);
					props.put("Recipients", addresses.size());
					props.put("FileType", name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')) : "");
					if (TrackingConfig.mMixpanelAPI != null)
						TrackingConfig.mMixpanelAPI.track("Share", props);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				TelvanixDialog.showMsgDialog(getActivity(), getResources()
						.getString(R.string.message_share_success),
						new OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								// data here is this task's own field, which hides the fragment's
								// field of the same name.
								if (data == null)
									toHomeDropbox();
								else
									getActivity().onBackPressed();
							}
						});
			}
		}
	}

	private void toHomeDropbox() {
		// Popping with a null name and POP_BACK_STACK_INCLUSIVE clears the whole back stack before
		// the root folder "/" is opened in ShareDropboxFragment.
		getFragmentManager().popBackStack(null,
				FragmentManager.POP_BACK_STACK_INCLUSIVE);
		ShareDropboxFragment newDropboxFragment = new ShareDropboxFragment();
		Bundle bundle = new Bundle();
		bundle.putString("curDir", "/");
		newDropboxFragment.setArguments(bundle);
		((UserActivity) getActivity()).replaceFragment(newDropboxFragment, true);
	}
}
