/*
 * Refreshes contact suggestions for the forward dialog's recipient field on each text change. It
 * rebuilds the search list from the whole field: first the email from TelvanixApi.getEmail, then
 * each trimmed, non-blank entry between commas. The list goes to getContactsWithSuggestions with
 * the host's activity, and the result replaces the adapter's contacts.
 */
package com.telvanix.android;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.MultiAutoCompleteTextView;

import com.telvanix.android.adapters.ContactAdapter;
import com.telvanix.android.utils.TelvanixApi;
import com.telvanix.android.utils.TelvanixUtils;

import java.util.ArrayList;

class ViewerRecipientWatcher implements TextWatcher {
    final ForwardClickListener host;
    final MultiAutoCompleteTextView recipientView;
    final ContactAdapter adapter;

    ViewerRecipientWatcher(ForwardClickListener host, MultiAutoCompleteTextView recipientView, ContactAdapter adapter) {
        this.host = host;
        this.recipientView = recipientView;
        this.adapter = adapter;
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // recipient changed; update matches
        String[] tokens = recipientView.getText().toString().split("[,]");
        ArrayList<String> needles = new ArrayList<String>();
        // The list always starts with this email, even when the field is empty; for example "bob,
        // " gives [that email, bob], because the blank piece after the comma is skipped.
        needles.add(TelvanixApi.getEmail());
        for (String token : tokens) {
            if (token.trim().length() == 0) {
                continue;
            }
            needles.add(token.trim());
        }
        adapter.setContacts(TelvanixUtils.getContactsWithSuggestions(host.activity, needles));
    }

    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
        // nothing
    }

    public void afterTextChanged(Editable s) {
        // nothing
    }
}
