/*
 * Builds an invite screen where the user types a message and comma-separated addresses, with
 * contact suggestions offered in the address field and a grey placeholder kept there while it is
 * empty and unfocused. TellFriendsTask sends the recipients and message through
 * TelvanixApi.inviteFriends off the main thread behind a loading dialog, then turns the reply into
 * one message dialog. The reply's Friends object splits addresses into already registered, already
 * invited and new lists, and the dialog chosen depends on those counts compared with the number of
 * recipients. Closing any of the result dialogs goes back one screen.
 */
package com.telvanix.android;

import android.app.Dialog;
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
import android.widget.MultiAutoCompleteTextView;

import com.telvanix.android.adapters.ContactAdapter;
import com.telvanix.android.auth.Messages;
import com.telvanix.android.utils.DebugLog;
import com.telvanix.android.utils.DialogHelper;
import com.telvanix.android.utils.TelvanixApi;
import com.telvanix.android.utils.TelvanixUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TellFriendsFragment extends Fragment
{
	EditText messageInput;
	
	MultiAutoCompleteTextView addressInput;
	
	private Button sendButton;
	
	String messageText;
	
	private LayoutInflater inf;
	
	ContactAdapter contactAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		inf = inflater;
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		
		View v = inf.inflate(R.layout.fragment_tell_friends, null);
		
		messageInput = (EditText) v.findViewById(R.id.tell_friends_message);
		addressInput = (MultiAutoCompleteTextView) v.findViewById(R.id.tell_friends_address);
		sendButton = (Button) v.findViewById(R.id.tell_friends_send_button);
		
		// Suggestions come from TelvanixUtils.getContactsWithSuggestions with a null second
		// argument, and ContactAdapter supplies the drop-down entries.
		contactAdapter = new ContactAdapter(getActivity(), android.R.layout.simple_list_item_1, TelvanixUtils.getContactsWithSuggestions(getActivity(), null));
		addressInput.setAdapter(contactAdapter);
		
		// CommaTokenizer makes each picked completion become its own comma-separated address
		// instead of replacing the whole field.
		addressInput.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
		addressInput.addTextChangedListener(new RecipientAddressWatcher(this));
		
		// The hint is shown by writing the placeholder into the field's own text, so the field
		// holds that exact string whenever it was left empty.
		addressInput.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus)
				{
					imm.showSoftInput(v, 0);
				}
				
				// Trimmed so that a field holding only spaces counts as empty and gets the
				// placeholder back when focus leaves.
				String curText = ((EditText) v).getText().toString().trim();
				
				// If the control is having the focus, clear the placeholder text and change the text color to black
				if (hasFocus)
				{
					((EditText) v).setTextColor(Color.BLACK);
					
					// Only the exact placeholder, ignoring case, is cleared, so addresses the user
					// already typed stay when focus returns.
					if (curText.equalsIgnoreCase(getResources().getString(R.string.text_tell_friends_emails_hint)))
					{
						((EditText) v).setText("");
					}
				}
				
				// If EditText lost the focus and EditText is empty, add placeholder text
				if (!hasFocus && curText.length() == 0)
				{
					((EditText) v).setTextColor(Color.parseColor("#CCCCCC"));
					((EditText) v).setText(getResources().getString(R.string.text_tell_friends_emails_hint));
				}
			}
		});
		
		sendButton.setOnClickListener(new TellFriendsSendClickListener(this));
		
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * The result string is the raw server reply, or null when the request threw.
	 */
	private class TellFriendsTask extends AsyncTask<Void, Void, String>
	{
		private Dialog dialog;
		private List<String> recipients;
		private String message;
		
		/**
		 * The dialog is built here, so the task must be constructed while the fragment is
		 * attached, because getActivity and getResources need an attached fragment.
		 */
		public TellFriendsTask(List<String> recipients, String message)
		{
			this.recipients = recipients;
			this.message = message;
			
			// show progress dialog
			dialog = DialogHelper.createLoadingDialog(getActivity(), getResources().getString(R.string.message_sending));
			dialog.show();
		}
		
		@Override
		protected String doInBackground(Void...params)
		{
			// Malformed URL, I/O and JSON failures all end in a null return, which onPostExecute
			// reports as a network error.
			try
			{
				return TelvanixApi.inviteFriends(recipients, message);
			}
			catch (MalformedURLException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			// The loading dialog is closed before the attachment check, so it never stays on
			// screen even when nothing else is shown.
			dialog.cancel();
			
			// A screen left while the request ran (the device turned, or it was closed) shows
			// nothing.
			if (!isAdded())
			{
				return;
			}
			
			if (result == null)
			{
				// Network error
				DialogHelper.showMessage(getActivity(), Messages.noNetworkMessage);
			}
			else
			{
				DebugLog.d(result);
				
				// A reply starting with "Error" is shown to the user as it is, without parsing.
				if (result.startsWith("Error"))
				{
					DialogHelper.showMessage(getActivity(), result);
				}
				else
				{
					JSONArray registered;
					JSONArray invited;
					JSONArray newFriends;
					
					try
					{
						JSONObject friends = new JSONObject(result).getJSONObject("Friends");
						
						// Each list arrives as a string holding a JSON array, so it is read with
						// getString and parsed again; a missing key throws JSONException, which is
						// only printed and leaves no dialog.
						registered = new JSONArray(friends.getString("FriendsAlreadyRegistered"));
						invited = new JSONArray(friends.getString("FriendsAlreadyInvited"));
						newFriends = new JSONArray(friends.getString("FriendsNew"));
						
						// For one recipient the lists are checked in the order registered,
						// invited, new, and the first address of the first non-empty list fills
						// the message; if all three are empty no dialog appears.
						if (recipients.size() == 1)
						{
							String email = "";
							if (registered.length() != 0)
							{
								email = registered.getJSONObject(0).getString("email");
								
								DialogHelper.showMessageWithCancel(getActivity(), 
										String.format(getResources().getString(R.string.message_tell_friends_registered_user), email),
										new DialogInterface.OnCancelListener()
								{
									@Override
									public void onCancel(DialogInterface dialog)
									{
										getActivity().onBackPressed();
									}
								});
							}
							else if (invited.length() != 0)
							{
								email = invited.getJSONObject(0).getString("email");
								
								DialogHelper.showMessageWithCancel(getActivity(), 
		                                 String.format(getResources().getString(R.string.message_tell_friends_invited_user), email),
										new DialogInterface.OnCancelListener()
								{
									@Override
									public void onCancel(DialogInterface dialog)
									{
										getActivity().onBackPressed();
									}
								});
							}
							else if (newFriends.length() != 0)
							{
								email = newFriends.getJSONObject(0).getString("email");
								
								// success message and return to last view
								DialogHelper.showMessageWithCancel(getActivity(),
								                           String.format(getResources().getString(R.string.message_tell_friends_new_single_user), email),
								                           new DialogInterface.OnCancelListener()
								{
									@Override
									public void onCancel(DialogInterface dialog)
									{
										getActivity().onBackPressed();
									}
								});
							}
						}
						else
						{
							// With several recipients, the number not among the new friends picks
							// the message. Example: 5 recipients and 2 new gives 2 < 4, so the
							// plural text shows 5 - 2 = 3; 4 new matches the singular case; 5 new
							// falls through to the all-new message.
							if (newFriends.length() < recipients.size() - 1)
							{
								DialogHelper.showMessageWithCancel(getActivity(),
								                           String.format(getString(R.string.message_tell_friends_mixed_users_plurar), recipients.size() - newFriends.length()),
								                           new DialogInterface.OnCancelListener()
								{
									@Override
									public void onCancel(DialogInterface dialog)
									{
										getActivity().onBackPressed();
									}
								});
							}
							else if (newFriends.length() == recipients.size() - 1)
							{
								DialogHelper.showMessageWithCancel(getActivity(),
								                           getString(R.string.message_tell_friends_mixed_users_singular),
								                           new DialogInterface.OnCancelListener()
								{
									@Override
									public void onCancel(DialogInterface dialog)
									{
										getActivity().onBackPressed();
									}
								});
							}
							else
							{
								// Reached when newFriends has at least as many entries as there
								// are recipients.
								DialogHelper.showMessageWithCancel(getActivity(),
								                           getString(R.string.message_tell_friends_new_multiple_users),
								                           new DialogInterface.OnCancelListener()
								{
									@Override
									public void onCancel(DialogInterface dialog)
									{
										getActivity().onBackPressed();
									}
								});
							}
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
	}
}
