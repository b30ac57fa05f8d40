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

/**
 * Deletes one share on the server. Position is the adapter row, which is dropped locally after a
 * successful delete.
 */
class DeleteShareTask extends AsyncTask<String, Void, String> {
    final TrackHomeFragment fragment;
    private Dialog progressDialog;
    int position;

    public DeleteShareTask(TrackHomeFragment trackhomefragment, int i1) {
        fragment = trackhomefragment;
        position = i1;
    }

    /**
     * Returns the server reply, or null when any of the caught exceptions occurs.
     */
    protected String requestDelete(String... as) {
        try {
            return TelvanixApi.deleteShare(as[0]);
        } catch (MalformedURLException malformedurlexception) {
            malformedurlexception.printStackTrace();
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
            return null;
        } catch (JSONException jsonexception) {
            jsonexception.printStackTrace();
        }
        return null;
    }

    @Override
    protected String doInBackground(String... as) {
        return requestDelete(as);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // progressDialog is set in onPreExecute, which runs before this, so it is non-null here.
        if (progressDialog.isShowing())
            progressDialog.cancel();
        // Null means the request failed. "OK" means deleted, and cancelling the success dialog
        // runs DeleteDismissListener. Any other text is shown as the server's message.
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
