/*
 * Deletes one share on the server off the UI thread and reports the outcome. onPreExecute shows a
 * loading dialog, the worker calls TelvanixApi.deleteShare with the first guid, and onPostExecute
 * closes the dialog and shows a message. Only an "OK" reply gets a success dialog, whose cancel
 * listener then removes the row locally.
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

class DeleteShareTask extends AsyncTask<String, Void, String> {
    final TrackHomeFragment fragment;
    private Dialog progressDialog;
    /**
     * Row position of the share, read by DeleteDismissListener to find which entry to drop.
     */
    int position;

    public DeleteShareTask(TrackHomeFragment trackHomeFragment, int rowPosition) {
        fragment = trackHomeFragment;
        position = rowPosition;
    }

    protected String requestDelete(String... guids) {
        try {
            // Only guids[0] is sent; URL, network or JSON failures are logged and become a null
            // result.
            return TelvanixApi.deleteShare(guids[0]);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected String doInBackground(String... guids) {
        return requestDelete(guids);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // progressDialog is set in onPreExecute, which runs before this callback, so it is present
        // here.
        if (progressDialog.isShowing())
            progressDialog.cancel();
        // null means the request failed and gets the no-network message; any reply other than "OK"
        // is shown to the user as it came.
        if (result == null)
            DialogHelper.showMessage(fragment.getActivity(), Messages.noNetworkMessage);
        else if (result.equals("OK"))
            DialogHelper.showMessageWithCancel(fragment.getActivity(), TelvanixUtils.getResources().getString(R.string.message_delete_success), new DeleteDismissListener(this));
        else
            DialogHelper.showMessage(fragment.getActivity(), result);
    }

    @Override
    protected void onPreExecute() {
        progressDialog = DialogHelper.createLoadingDialog(fragment.getActivity(), "Deleting");
        progressDialog.show();
    }


}
