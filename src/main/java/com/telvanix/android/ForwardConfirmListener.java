/*
 * Handles the confirm button of the forward dialog. It splits the recipient field on commas, then
 * normalises, validates and deduplicates the addresses, and records new ones in the user's saved
 * recipients through AppPrefs. Only when at least one address is left does it start a ForwardTask
 * with the trimmed message and dismiss the dialog. The sender email and guid for the task come
 * from host.activity.
 */
package com.telvanix.android;

import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.MultiAutoCompleteTextView;
import android.widget.Toast;

import com.telvanix.android.utils.AppPrefs;
import com.telvanix.android.utils.TelvanixApi;
import com.telvanix.android.utils.TelvanixUtils;

import java.util.ArrayList;

/**
 * Validates the recipient field and starts a forward. On any input error the dialog stays open so
 * the user can correct it.
 */
class ForwardConfirmListener implements DialogInterface.OnClickListener {
    /**
     * Gives access to the activity, which is used for the toasts and supplies the sender email and
     * guid.
     */
    final ForwardClickListener host;
    final MultiAutoCompleteTextView recipientView;
    final EditText messageField;

    ForwardConfirmListener(ForwardClickListener host, MultiAutoCompleteTextView recipientView, EditText messageField) {
        this.host = host;
        this.recipientView = recipientView;
        this.messageField = messageField;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        // Commits any pending dropdown choice first so the text read next includes it.
        recipientView.performCompletion();
        String rawRecipients = recipientView.getText().toString();
        String[] rawTokens = rawRecipients.split("[,]");
        ArrayList<String> tokens = new ArrayList<String>();
        // Read once before the loop, so addresses added during this click are not in it; the
        // tokens list catches repeats within the field instead.
        ArrayList<String> prevRecipients = AppPrefs.getRecipients(TelvanixApi.getEmail());
        // An empty field is caught here. A field of only commas or spaces is caught by the size
        // check below.
        if (rawRecipients.length() == 0) {
            TelvanixUtils.showToast(host.activity, TelvanixUtils.getResources().getString(R.string.message_error_share_norecipient), Toast.LENGTH_SHORT, Gravity.CENTER);
        } else {
            for (int j = 0; j < rawTokens.length; j++) {
                rawTokens[j] = rawTokens[j].trim().toLowerCase();
                if (rawTokens[j].length() == 0) {
                    continue;
                }
                // The first invalid address aborts with a toast. Addresses stored earlier in this
                // loop stay stored.
                if (!TelvanixUtils.isValidEmail(rawTokens[j])) {
                    TelvanixUtils.showToast(host.activity, String.format(TelvanixUtils.getResources().getString(R.string.message_error_share_invalid_email), rawTokens[j]), Toast.LENGTH_SHORT, Gravity.CENTER);
                    return;
                }
                if (!tokens.contains(rawTokens[j])) {
                    tokens.add(rawTokens[j]);
                    // Only addresses not already in the user's recent list are added to it.
                    if (!prevRecipients.contains(rawTokens[j])) {
                        AppPrefs.addRecipient(TelvanixApi.getEmail(), rawTokens[j]);
                    }
                }
            }
            // For example, ", ," splits into "" and " ", both of which hit continue, so tokens
            // stays empty.
            if (tokens.size() == 0) {
                TelvanixUtils.showToast(host.activity, TelvanixUtils.getResources().getString(R.string.message_error_share_norecipient), Toast.LENGTH_SHORT, Gravity.CENTER);
            } else {
                String message = messageField.getText().toString().trim();
                // The message is trimmed and may be empty; only the recipient list is checked.
                new ForwardTask(host.activity, host.activity.senderEmail, host.activity.guid, tokens, message).execute();
                // The explicit dismiss is reached only after the task has been started.
                dialogInterface.dismiss();
            }
        }

    }
}
