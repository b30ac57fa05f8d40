/*
 * Activity that reads a share guid and a link message from its starting intent, then wires four
 * buttons to small listener classes that call back into it. The copy button calls copyLinkMessage,
 * the email button calls showSendLinkDialog, and Done and Cancel have listeners of their own.
 * shareGuid has package access, unlike linkMessage, so listeners in this package can read it.
 */
package com.telvanix.android;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.telvanix.android.adapters.ContactAdapter;
import com.telvanix.android.utils.DialogHelper;
import com.telvanix.android.utils.TelvanixUtils;

/**
 * Shown after a share: copies the share's link message or mails it to more people. Done returns
 * the share guid to UserActivity, which then opens the share in the track tab.
 */
public class CopyLinkActivity extends BaseActivity {

	String shareGuid;
	private String linkMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any of the findViewById calls below, or those lookups
		// return null.
		setContentView(R.layout.activity_copy_link);

		// Both extras come from UserActivity.openCopyLink.
		shareGuid = getIntent().getStringExtra("ShareGuid");
		linkMessage = getIntent().getStringExtra("LinkMessage");

		((TextView) findViewById(R.id.copy_link_message)).setText(linkMessage);
		findViewById(R.id.copy_link_copy_btn).setOnClickListener(new CopyLinkButtonListener(this));
		findViewById(R.id.copy_link_email_btn).setOnClickListener(new CopyLinkEmailClickListener(this));
		findViewById(R.id.copy_link_done_btn).setOnClickListener(new DoneClickListener(this));
		findViewById(R.id.copy_link_cancel_btn).setOnClickListener(new CancelClickListener(this));
	}

	/**
	 * Copies the link message to the clipboard.
	 */
	void copyLinkMessage() {
		// The label comes from a string resource, and the clipboard text is the message exactly as
		// received, which is null if the extra was missing.
		TelvanixUtils.copyToClipboard(this, getString(R.string.text_copy_link), linkMessage);
	}

	/**
	 * The dialog for mailing the link: recipients with suggestions, and a message. Send checks the
	 * addresses and keeps the dialog open until they are valid.
	 */
	void showSendLinkDialog() {
		View layout = LayoutInflater.from(this).inflate(R.layout.dialog_send_link, null);
		MultiAutoCompleteTextView recipientView = (MultiAutoCompleteTextView) layout.findViewById(R.id.dialog_send_link_email);
		EditText messageView = (EditText) layout.findViewById(R.id.dialog_send_link_message);
		// The adapter is filled once from getContactsWithSuggestions with a null second argument,
		// and it is also passed to the watcher, which can act on it as the text changes.
		ContactAdapter adapter = new ContactAdapter(this, android.R.layout.simple_list_item_1, TelvanixUtils.getContactsWithSuggestions(this, null));
		recipientView.setAdapter(adapter);
		// CommaTokenizer completes each comma-separated token on its own, so several addresses can
		// be entered in one field.
		recipientView.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
		recipientView.addTextChangedListener(new CopyLinkRecipientWatcher(this, recipientView, adapter));

		DialogHelper.showCustomViewDialog(this, layout, getString(R.string.text_email_link), null,
				getString(R.string.text_cancel), new SendLinkCancelListener(this),
				getString(R.string.text_send), new ShareLinkClickListener(this, recipientView, messageView), null);
	}
}
