/*
 * Confirm-button handler that starts registration with the details captured when the dialog was
 * built.
 */
package com.telvanix.android;

import android.content.DialogInterface;

class RegisterConfirmListener implements DialogInterface.OnClickListener {
    final RegisterActivity activity;

    final String email;
    final String firstName;
    final String lastName;
    final String password;

    RegisterConfirmListener(RegisterActivity activity, String email, String firstName, String lastName, String password) {
        this.activity = activity;

        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        this.password = password;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // This constructor takes the e-mail first, but RegisterTask expects first name, last name,
        // e-mail and password, so the arguments are reordered in this call.
        RegisterTask registerTask = new RegisterTask(activity, firstName, lastName, email, password);
        registerTask.execute();
    }


}
