/*
 * Handles the passkey button of the add-password screen: it hides the keyboard, rejects a blank
 * passkey with a toast, and otherwise hands the passkey and the fragment's share details to the
 * activity.
 */
package com.telvanix.android;

import android.view.View;
import android.widget.Toast;

import com.telvanix.android.utils.TelvanixUtils;

class PasskeyButtonClickListener implements View.OnClickListener {
    final AddPasswordFragment fragment;

    PasskeyButtonClickListener(AddPasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

        // Get the passkey, if available
        String password = fragment.passwordField.getText().toString().trim();
        // The passkey is trimmed, so one made only of spaces counts as empty and the field is
        // cleared.
        if (password.length() == 0) {
            TelvanixUtils.showToastDefault(fragment.getActivity(),
                    fragment.getString(R.string.encrypt_error_empty_passkey), Toast.LENGTH_SHORT);
            fragment.passwordField.setText("");
        } else {
            // Without file data the share goes through launchShareActivity with the URL and source
            // token; with data, launchShareFileActivity gets the bytes instead. The fragment's
            // activity must be a UserActivity for either cast.
            if(fragment.fileData == null) {
                ((UserActivity)fragment.getActivity()).launchShareActivity(
                        fragment.destructTime, fragment.message, fragment.recipients,
                        password, fragment.fileName, fragment.fileUrl, fragment.source, fragment.sourceToken, fragment.isWebView, fragment.shareOptions);
            } else {
                ((UserActivity)fragment.getActivity()).launchShareFileActivity(fragment.fileName, fragment.fileData,
                        fragment.destructTime, fragment.source,
                        password, fragment.recipients, fragment.message, fragment.isWebView, fragment.shareOptions);
            }
        }
    }
}
