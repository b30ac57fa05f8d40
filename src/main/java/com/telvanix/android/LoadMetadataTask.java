/*
 * Fetches the listing of the fragment's current folder from the Dropbox /metadata REST endpoint
 * and hands it to the fragment. onPreExecute puts the fragment into its loading state. The
 * background step builds the request from the session and parses the body into a DropboxEntry.
 * onMetadataLoaded ends loading, caches the root listing per account and rebuilds the list. A
 * failure gives null, and whatever the list already showed, perhaps the cached root, stays.
 */
package com.telvanix.android;

import android.os.AsyncTask;

import com.telvanix.android.customcomponents.DropboxEntry;
import com.telvanix.android.utils.AppPrefs;
import com.telvanix.android.utils.DebugLog;
import com.telvanix.android.utils.TelvanixApi;
import com.telvanix.android.utils.DropboxSessionHelper;

import java.io.IOException;
import java.net.UnknownHostException;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;

class LoadMetadataTask extends AsyncTask {

    final DropboxBrowserFragment fragment;

    LoadMetadataTask(final DropboxBrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected Object doInBackground(final Object[] params) {
        return loadMetadata((Void[]) params);
    }

    @Override
    protected void onPostExecute(final Object result) {
        onMetadataLoaded((DropboxEntry) result);
    }

    @Override
    protected void onPreExecute() {
        // Called after loadRootFolder, so fromCache already tells the fragment whether to keep the
        // list visible.
        fragment.setLoadingState(true);
    }

    protected DropboxEntry loadMetadata(final Void... params) {
        DropboxEntry result = null;
        try {
            final com.dropbox.client2.session.Session session = DropboxSessionHelper.getApi().getSession();
            // Name and value pairs in sequence: file_limit 0, list true and the session locale,
            // with hash and rev left null.
            String[] query = {"file_limit", String.valueOf(0), "hash", null, "list", String.valueOf(true), "rev", null, "locale", session.getLocale().toString()};
            // For currentDir "/Work" this is "/metadata/" plus the access type plus "/Work"; the
            // root adds a trailing "/".
            String path = "/metadata/" + session.getAccessType() + fragment.currentDir;
            com.dropbox.client2.RESTUtility.RequestMethod method = com.dropbox.client2.RESTUtility.RequestMethod.GET;
            String host = session.getAPIServer();
            HttpResponse response = com.dropbox.client2.RESTUtility.streamRequest(method, host, path, com.dropbox.client2.DropboxAPI.VERSION, query, session).response;

            // The whole body is parsed as JSON text by the DropboxEntry constructor.
            String body = EntityUtils.toString(response.getEntity());
            result = new DropboxEntry(body);

        } catch (com.dropbox.client2.exception.DropboxException ex) {
            if (ex.getCause() instanceof UnknownHostException) {
                DebugLog.d("UnknownHostException");
                // This runs on a worker thread, so the toast is posted to the UI thread; other
                // failures are only logged.
                fragment.getActivity().runOnUiThread(new ShowErrorRunnable(this));
            } else {
                DebugLog.d("DropboxException");
                ex.printStackTrace();
            }
        } catch (ParseException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    protected void onMetadataLoaded(final DropboxEntry entry) {
        // Runs even when entry is null, so the loading indicators always go away.
        fragment.setLoadingState(false);
        if (entry != null) {
            // Only the root is cached, which matches what loadRootFolder reads back.
            if (fragment.currentDir.equals("/")) {
                AppPrefs.setDropbox(TelvanixApi.getEmail(), entry.getJson());
            }
            fragment.folderEntry = entry;
            fragment.refreshList();
        }
    }

}
