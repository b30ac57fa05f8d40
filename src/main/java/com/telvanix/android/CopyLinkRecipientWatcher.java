/*
 * Refreshes contact suggestions for the copy-link recipient field as the user types. On each text
 * change it reads the whole field, splits it on commas, trims each piece and drops blank ones. It
 * then passes the remaining names to TelvanixUtils.getContactsWithSuggestions, and the result
 * replaces the adapter's contacts.
 */
package com.telvanix.android;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.MultiAutoCompleteTextView;

import com.telvanix.android.adapters.ContactAdapter;
import com.telvanix.android.utils.TelvanixUtils;

import java.util.ArrayList;

class CopyLinkRecipientWatcher implements TextWatcher {
    final CopyLinkActivity activity;
    final MultiAutoCompleteTextView recipientView;
    final ContactAdapter adapter;

    CopyLinkRecipientWatcher(CopyLinkActivity activity, MultiAutoCompleteTextView recipientView, ContactAdapter adapter) {
        this.activity = activity;
        this.recipientView = recipientView;
        this.adapter = adapter;
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // recipient changed; update matches
        String[] tokens = recipientView.getText().toString().split("[,]");
        ArrayList<String> needles = new ArrayList<String>();
        for (String token : tokens) {
            if (token.trim().length() == 0) {
                continue;
            }
            needles.add(token.trim());
        }
        adapter.setContacts(TelvanixUtils.getContactsWithSuggestions(activity, needles));
    }

    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
        // nothing
    }

    public void afterTextChanged(Editable s) {
        // nothing
    }
}
