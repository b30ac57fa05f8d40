/*
 * Sends a new first and last name to the server in the background and, on success, stores it
 * locally through TelvanixApi.setName and shows a success message with a cancel listener. Callers
 * pass two strings, first name then last name. A null result, from any caught exception, becomes
 * the no-network message, and a reply starting with "Error" is shown as it is. No progress dialog
 * is shown while the request runs.
 */
package com.telvanix.android;

import android.os.AsyncTask;

import com.telvanix.android.auth.Messages;
import com.telvanix.android.utils.DialogHelper;
import com.telvanix.android.utils.TelvanixApi;
import com.telvanix.android.utils.TelvanixUtils;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;

class RenameTask extends AsyncTask {

    RenameTask(final ChangeNameFragment owner) {
        this.owner = owner;
    }

    @Override
    protected String doInBackground(final Object[] objects) {
        // The varargs must be Strings; index 0 is the first name and index 1 the last name.
        return renameRemote((String[]) objects);
    }

    @Override
    protected void onPostExecute(final Object result) {
        onRenamed((String) result);
    }

    protected String renameRemote(final String... firstAndLastName) {
        // Stays null if any caught exception occurs, which onRenamed reads as no network.
        String result = null;
        try {
            // Kept for onRenamed, which stores the name that was sent.
            names = firstAndLastName;
            result = TelvanixApi.updateName(firstAndLastName[0], firstAndLastName[1]);
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    protected void onRenamed(final String result) {
        // Checked in order: null first, then the "Error" prefix, and anything else is success.
        if (result != null) {
            if (!result.startsWith("Error")) {
                // The local name is the one the task sent, whatever the form fields hold by now.
                TelvanixApi.setName(names[0], names[1]);
                // A screen left while the request ran shows no message.
                if (owner.isAdded()) {
                    DialogHelper.showMessageWithCancel(owner.getActivity(), TelvanixUtils.getResources().getString(R.string.message_change_name_success),
                            new ShareDialogCancelListener(this));
                }
            } else if (owner.isAdded()) {
                DialogHelper.showMessage(owner.getActivity(), result);
            }
        } else if (owner.isAdded()) {
            DialogHelper.showMessage(owner.getActivity(), Messages.noNetworkMessage);
        }
    }

    private String[] names;

    final ChangeNameFragment owner;
}
