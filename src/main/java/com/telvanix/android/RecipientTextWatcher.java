/*
 * Keeps the address autocomplete current while the user types in the standard forward dialog. On
 * each change it builds a list of the signed-in user's address plus every non-blank, trimmed,
 * comma-separated entry. It then swaps the suggestions built from that list into the shared
 * adapter. The before and after callbacks do nothing.
 */
package com.telvanix.android;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.MultiAutoCompleteTextView;

import com.telvanix.android.adapters.ContactAdapter;
import com.telvanix.android.utils.TelvanixApi;
import com.telvanix.android.utils.TelvanixUtils;

import java.util.ArrayList;

class RecipientTextWatcher implements TextWatcher {
   final ForwardClickListener parent;
   final MultiAutoCompleteTextView emailView;
   final ContactAdapter adapter;

   RecipientTextWatcher(ForwardClickListener parent, MultiAutoCompleteTextView emailView, final ContactAdapter adapter) {
      this.parent = parent;
      this.emailView = emailView;
      this.adapter = adapter;
   }

   @Override
   public void onTextChanged(CharSequence s, int start, int before, int count) {
      String emailText = emailView.getText().toString();
      ArrayList<String> recipients = new ArrayList<String>();
      String[] split = emailText.split("[,]");

      recipients.add(TelvanixApi.getEmail());

      for(String email : split){
         if(email.trim().length() != 0) recipients.add(email.trim());
      }

      adapter.setContacts(TelvanixUtils.getContactsWithSuggestions(parent.activity, recipients));
   }

   @Override
   public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

   @Override
   public void afterTextChanged(Editable s) {}
}
