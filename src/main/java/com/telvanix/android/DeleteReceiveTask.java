/*
 * Deletes one receive on the server in the background while a loading dialog is shown, then
 * reports the outcome to the user. The share GUID arrives as the first execute argument. The row
 * position is kept for DeleteCancelListener, which removes the entry from the list only once the
 * success dialog is cancelled.
 */
package com.telvanix.android;

import android.app.Dialog;
import android.os.AsyncTask;

import com.telvanix.android.auth.Messages;
import com.telvanix.android.utils.DialogHelper;
import com.telvanix.android.utils.TelvanixApi;
import com.telvanix.android.utils.TelvanixUtils;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;

class DeleteReceiveTask extends AsyncTask<String, Void, String> {
    final ReceiveHomeFragment fragment;
    int position;

    private Dialog progressDialog;

    public DeleteReceiveTask(ReceiveHomeFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    protected void onPreExecute() {
        this.progressDialog = DialogHelper.createLoadingDialog(fragment.getActivity(), "Deleting");
        this.progressDialog.show();
    }

    @Override
    protected String doInBackground(String... params) {
        // Network and JSON failures are only logged and leave result null, which onDeleteResult
        // reports as no network.
        String result = null;
        try {
            result = TelvanixApi.deleteReceive(params[0]);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException jsonExc) {
            jsonExc.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        onDeleteResult(result);
    }

    protected void onDeleteResult(String result) {
        super.onPostExecute(result);

        if (this.progressDialog.isShowing()) {
            this.progressDialog.cancel();
        }

        if (result == null) {
            DialogHelper.showMessage(fragment.getActivity(), Messages.noNetworkMessage);
        } else {
            // Only the exact reply "OK" counts as success; any other reply text is shown to the
            // user as the error message.
            if (result.equals("OK")) {
                String message = TelvanixUtils.getResources().getString(R.string.message_delete_success);
                // The list is not changed here; removal waits for this dialog's cancel callback.
                DialogHelper.showMessageWithCancel(fragment.getActivity(), message, new DeleteCancelListener(this));
            } else {
                DialogHelper.showMessage(fragment.getActivity(), result);
            }
        }
    }
}
