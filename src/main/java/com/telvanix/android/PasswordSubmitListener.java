package com.telvanix.android;

import android.content.DialogInterface;
import android.widget.EditText;

// On password submit, start decryption with the entered value
class PasswordSubmitListener implements DialogInterface.OnClickListener {
   final ViewerActivity activity;
   final byte[] data;
   final EditText passwordField;

   PasswordSubmitListener(ViewerActivity activity, EditText passwordField, byte[] data) {
      this.activity = activity;
      this.passwordField = passwordField;
      this.data = data;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      String passkey = this.passwordField.getText().toString();
      DecryptTask task = new DecryptTask(activity, data);

      // The typed text is the only parameter to DecryptTask, and the dialog closes right after the
      // task starts.
      task.execute(new String[]{passkey});
      dialog.dismiss();
   }
}
