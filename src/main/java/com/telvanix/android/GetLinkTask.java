/*
 * Asks the Dropbox API for a media link to one file and, once it has one, opens
 * ShareSecurityFragment with the file's details. The loading dialog is shown in the constructor,
 * so the task has to be created on the UI thread while the fragment has an activity. fetchLink
 * returns the URL, null when the host cannot be resolved, or the literal "Error" for other Dropbox
 * failures, and onLinkReady picks a toast or the navigation from that.
 */
package com.telvanix.android;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.telvanix.android.auth.Messages;
import com.telvanix.android.customcomponents.DropboxEntry;
import com.telvanix.android.utils.DebugLog;
import com.telvanix.android.utils.DialogHelper;
import com.telvanix.android.utils.TelvanixUtils;
import com.telvanix.android.utils.DropboxSessionHelper;

import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

class GetLinkTask extends AsyncTask {

    public GetLinkTask(final DropboxBrowserFragment fragment, final DropboxEntry item, final String fileInfo) {
        this.fragment = fragment;
        this.item = item;
        this.fileInfo = fileInfo;
        // Shown at construction rather than in onPreExecute, so it is already on screen when
        // executeOnExecutor is called.
        progressDialog = DialogHelper.createLoadingDialog(fragment.getActivity(), null);
        progressDialog.show();
    }

    @Override
    protected Object doInBackground(final Object[] objects) {
        return fetchLink((Void[]) objects);
    }

    @Override
    protected void onPostExecute(final Object result) {
        onLinkReady((String) result);
    }

    protected String fetchLink(final Void... params) {
        String result;
        try {
            // Only the url of the returned link is kept.
            result = DropboxSessionHelper.getApi().media(item.path, true).url;
        } catch (com.dropbox.client2.exception.DropboxException ex) {
            // An unresolved host means no network and maps to null; any other Dropbox failure maps
            // to "Error".
            if (ex.getCause() instanceof UnknownHostException) {
                DebugLog.d("UnknownHostException");
                result = null;
            } else {
                DebugLog.d("DropboxException");
                ex.printStackTrace();
                result = "Error";
            }
        }
        return result;
    }

    protected void onLinkReady(final String url) {
        progressDialog.cancel();
        // Null and "Error" both end in a long toast and leave the browser as it is.
        if (url == null) {
            TelvanixUtils.showToastDefault(fragment.getActivity(), Messages.noNetworkMessage, Toast.LENGTH_LONG);
        } else if (url.equalsIgnoreCase("Error")) {
            TelvanixUtils.showToastDefault(fragment.getActivity(),
                    TelvanixUtils.getResources().getString(R.string.message_dropbox_getlink_error), Toast.LENGTH_LONG);
        } else {

            JSONObject extra = new JSONObject();
            try {
                extra.put("Source", "Dropbox");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final ShareSecurityFragment shareSecurityFragment = new ShareSecurityFragment();
            final Bundle args = new Bundle();
            // The bundle carries path, link, name, the row's info text, source tag and byte size.
            // iconLink is added only for entries with a thumbnail and holds the Dropbox path, not
            // a URL.
            args.putString("filePath", item.path);
            args.putString("fileURL", url);
            args.putString("fileName", item.fileName());
            args.putString("fileInfo", fileInfo);
            args.putString("source", "Dropbox");
            args.putLong("fileSize", item.bytes);
            if (item.thumbExists) {
                args.putString("iconLink",  item.path);
            }
            shareSecurityFragment.setArguments(args);
            ((UserActivity) fragment.getActivity()).replaceFragmentWithBackStack(shareSecurityFragment, true);
        }
    }

    final DropboxBrowserFragment fragment;
    private DropboxEntry item;
    private String fileInfo;
    private Dialog progressDialog;


}
