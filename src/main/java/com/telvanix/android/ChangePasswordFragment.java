/*
 * Screen where the user enters an old and a new password and submits them. onCreateView inflates
 * the layout, puts a character filter on the new-password field and gives the submit button a
 * PasswordChangeClickListener, which gets this fragment and the input method manager.
 * changePassword then hands both strings to ChangePasswordTask as an array.
 */
package com.telvanix.android;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

public class ChangePasswordFragment extends Fragment {
    private LayoutInflater inflater;
    EditText newPassword;
    EditText oldPassword;
    private InputFilter passwordFilter;
    private Button submitButton;

    public ChangePasswordFragment() {
        // One filter instance is built per fragment and reused each time the view is created.
        passwordFilter = new ChangePasswordCharFilter(this);
    }

    /**
     * Passes the old password, then the new one, to ChangePasswordTask.
     */
    final void changePassword(String oldPasswordText, String newPasswordText) {
        String passwords[] = new String[2];
        passwords[0] = oldPasswordText;
        passwords[1] = newPasswordText;
        new ChangePasswordTask(this).execute(passwords);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        inflater = layoutInflater;
        // Inflated with no parent, so the layout root's layout parameters are not resolved against
        // the container.
        View view = inflater.inflate(R.layout.fragment_changepw, null);
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        oldPassword = (EditText)view.findViewById(R.id.changePW_old_pw);
        newPassword = (EditText)view.findViewById(R.id.changePW_new_pw);
        // Only the new password field gets the filter, so the old password can be typed without
        // its limits.
        newPassword.setFilters(new InputFilter[] {
                passwordFilter
        });
        submitButton = (Button)view.findViewById(R.id.changePW_submit_button);
        // The input method manager is looked up once per view creation and passed to the listener.
        submitButton.setOnClickListener(new PasswordChangeClickListener(this, imm));
        return view;
    }
}
