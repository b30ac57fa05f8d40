package com.telvanix.android;

import android.text.Editable;
import android.text.TextWatcher;

import com.telvanix.android.utils.TelvanixUtils;

import java.util.ArrayList;

/**
 * Refreshes the contact suggestions from the addresses already typed.
 */
class RecipientAddressWatcher implements TextWatcher {
    final TellFriendsFragment fragment;

    RecipientAddressWatcher(TellFriendsFragment tellFriendsFragment) {
        this.fragment = tellFriendsFragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The whole field is reparsed on every change; blank entries are dropped, so "a, ,b"
        // yields [a, b].
        String[] emails = this.fragment.addressInput.getText().toString().split("[,]");
        ArrayList<String> emailList = new ArrayList<>();
        for (String email : emails) {
            if (email.trim().length() != 0) {
                emailList.add(email.trim());
            }
        }
        this.fragment.contactAdapter.setContacts(TelvanixUtils.getEmailContacts(this.fragment.getActivity(), emailList));
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
