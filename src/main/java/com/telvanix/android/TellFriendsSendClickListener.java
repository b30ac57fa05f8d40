/*
 * Validates the invite form and starts sending invitations. It reads the address field and
 * normalizes each comma-separated address. The form is rejected if the field still shows its hint
 * or if any address is invalid. Each valid address is kept once, and addresses not seen before are
 * recorded in the current user's recent recipients. A send starts only when at least one address
 * remains and a real message was typed.
 */
package com.telvanix.android;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.telvanix.android.utils.AppPrefs;
import com.telvanix.android.utils.DialogHelper;
import com.telvanix.android.utils.TelvanixApi;
import com.telvanix.android.utils.TelvanixUtils;

import java.util.ArrayList;

class TellFriendsSendClickListener implements View.OnClickListener {
    final TellFriendsFragment fragment;

    TellFriendsSendClickListener(TellFriendsFragment tellFriendsFragment) {
        this.fragment = tellFriendsFragment;
    }

    @Override
    public void onClick(View v) {
        // Applies any pending autocomplete choice to the field before its text is read.
        this.fragment.addressInput.performCompletion();
        String[] emails = this.fragment.addressInput.getText().toString().split("[,]");
        final ArrayList<String> contactList = new ArrayList<>();
        final ArrayList<String> recentRecipients = AppPrefs.getRecipients(TelvanixApi.getEmail());
        // a non-black text color means the field still shows its hint
        if (this.fragment.addressInput.getTextColors().getDefaultColor() != Color.BLACK) {
            DialogHelper.showMessage(this.fragment.getActivity(), TelvanixUtils.getResources().getString(R.string.message_error_tell_friends_no_recipient));
            return;
        }
        for (int i = 0; i < emails.length; i++) {
            emails[i] = emails[i].trim().toLowerCase();
            if (emails[i].length() != 0) {
                if (TelvanixUtils.isValidEmail(emails[i])) {
                    if (!contactList.contains(emails[i])) {
                        contactList.add(emails[i]);
                    }
                    if (!recentRecipients.contains(emails[i])) {
                        // Addresses already processed are saved even if a later one turns out
                        // invalid and stops the send.
                        AppPrefs.addRecipient(TelvanixApi.getEmail(), emails[i]);
                    }
                } else {
                    DialogHelper.showMessage(this.fragment.getActivity(), String.format(TelvanixUtils.getResources().getString(R.string.message_error_tell_friends_invalid_email), new Object[]{emails[i]}));
                    return;
                }
            }
        }
        if (contactList.size() == 0) {
            DialogHelper.showMessage(this.fragment.getActivity(), TelvanixUtils.getResources().getString(R.string.message_error_tell_friends_no_recipient));
        } else if (this.fragment.messageInput.getTextColors().getDefaultColor() == Color.BLACK && this.fragment.messageInput.getText().length() > 0) {
            // Reached only when the message field's text is non-empty and its color is black,
            // which marks typed text rather than a hint. The trimmed text is kept in messageText
            // and sent.
            this.fragment.messageText = this.fragment.messageInput.getText().toString().trim();
            new SendInvitationTask(this.fragment, contactList, this.fragment.messageText).execute(new Void[0]);
        } else {
            TelvanixUtils.showToast(this.fragment.getActivity(), TelvanixUtils.getResources().getString(R.string.message_error_tell_friends_no_message), Toast.LENGTH_LONG, Gravity.CENTER);
        }
    }
}
