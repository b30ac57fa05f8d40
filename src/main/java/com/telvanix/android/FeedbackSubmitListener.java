/*
 * Handles the feedback submit button: it hides the keyboard, disables the button and starts
 * FeedbackSendTask for non-empty text; empty text shows an error instead.
 */
package com.telvanix.android;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.telvanix.android.utils.TelvanixUtils;
import com.telvanix.android.utils.DialogHelper;

class FeedbackSubmitListener implements View.OnClickListener {
    final FeedbackFragment feedbackFragment;
    final InputMethodManager inputManager;

    FeedbackSubmitListener(FeedbackFragment feedbackFragment, InputMethodManager inputManager) {
        this.feedbackFragment = feedbackFragment;
        this.inputManager = inputManager;
    }

    @Override
    public void onClick(View v) {
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        // Disabled first so a second tap cannot start another send; the button is enabled again
        // here only in the empty-text case.
        v.setEnabled(false);
        String text = feedbackFragment.textBox.getText().toString();

        // Check for content
        if (text.length() > 0) {
            new FeedbackSendTask(feedbackFragment, text).execute();
        } else {
            DialogHelper.showMessage(feedbackFragment.getActivity(), TelvanixUtils.getResources().getString(R.string.message_feedback_error_empty));
            v.setEnabled(true);
        }
    }
}
