package com.telvanix.android;

import android.app.Fragment;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

/**
 * Password change screen. The submit listener receives the input method manager along with this
 * fragment.
 */
public class ChangePasswordFragment extends Fragment {
    private LayoutInflater inflater;
    EditText newPassword;
    EditText oldPassword;
    private InputFilter passwordFilter;
    private Button submitButton;

    /**
     * One filter instance per fragment, reused each time the view is recreated.
     */
    public ChangePasswordFragment() {
        passwordFilter = new ChangePasswordCharFilter(this);
    }

    /**
     * Passes s1 then s2 to ChangePasswordTask; callers must keep that argument order.
     */
    final void changePassword(String s1, String s2) {
        String as[] = new String[2];
        as[0] = s1;
        as[1] = s2;
        new ChangePasswordTask(this).execute(as);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        inflater = layoutinflater;
        // Inflated with a null parent, so layout params from the root element are not applied.
        View view = inflater.inflate(R.layout.fragment_changepw, null);
        // "input_method" is the value of Context.INPUT_METHOD_SERVICE.
        InputMethodManager inputmethodmanager = (InputMethodManager)getActivity().getSystemService("input_method");
        oldPassword = (EditText)view.findViewById(R.id.changePW_old_pw);
        newPassword = (EditText)view.findViewById(R.id.changePW_new_pw);
        // Only the new password field gets passwordFilter; the old password field takes input
        // unfiltered.
        newPassword.setFilters(new InputFilter[] {
                passwordFilter
        });
        submitButton = (Button)view.findViewById(R.id.changePW_submit_button);
        submitButton.setOnClickListener(new PasswordChangeClickListener(this, inputmethodmanager));
        return view;
    }
}
