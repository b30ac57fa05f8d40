/*
 * Shows a password-reset screen with an email field and a submit button, and marks the window
 * secure. Clicks go to a ResetEmailClickListener built from this activity and the input method
 * manager. isValidEmail gives a case-insensitive format check for an address.
 */
package com.telvanix.android;

import android.os.Bundle;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import java.util.regex.Pattern;

public class ResetPasswordActivity extends BaseActivity {
    EditText emailField;
    Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        // FLAG_SECURE keeps the window's contents out of screenshots and non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        emailField = (EditText)findViewById(R.id.reset_password_email);
        submitButton = (Button)findViewById(R.id.reset_password_submit_button);

        submitButton.setOnClickListener(new ResetEmailClickListener(this, imm));
    }

    boolean isValidEmail(String target) {
        return Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$", Pattern.CASE_INSENSITIVE).matcher(target).matches();
    }
}
