/*
 * Pages through the user's receives. Each run sends the fragment's current cursors, lastShareGuid
 * and lastShareTime, to the server. On success it hands the page's JSON array to ReceivesLoadTask
 * and stores the next cursors from the reply. cacheFilled is set whenever no further page should
 * be requested, which removes the adapter's loader row. Failed requests and error replies also set
 * it, so paging stops after a failure.
 */
package com.telvanix.android;

import android.os.AsyncTask;
import android.widget.Toast;

import com.telvanix.android.auth.Messages;
import com.telvanix.android.utils.DebugLog;
import com.telvanix.android.utils.DialogHelper;
import com.telvanix.android.utils.TelvanixApi;
import com.telvanix.android.utils.TelvanixUtils;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches one page of receives. A null lastShareGuid means the first page: the loading indicator is
 * shown and the loaded page replaces the cache instead of being appended.
 */
class FetchReceivesTask extends AsyncTask<Void, Void, String> {
    final ReceiveHomeFragment fragment;

    FetchReceivesTask(ReceiveHomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // The log line records whether this run is a first-page fetch.
        DebugLog.d("Downloading " + (fragment.lastShareGuid == null));

        if (fragment.lastShareGuid == null) {
            fragment.showLoading(true);
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        String result = null;
        try {
            // Exceptions are only logged; a null result means the request failed and is handled as
            // no network in onFetchResult.
            result = TelvanixApi.fetchReceives(fragment.lastShareGuid, fragment.lastShareTime);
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
        onFetchResult(result);
    }

    protected void onFetchResult(String result) {
        super.onPostExecute(result);

        if (result == null) {
            DebugLog.d("null response");
            fragment.cacheFilled=true;
            TelvanixUtils.showToastDefault(fragment.getActivity(), Messages.noNetworkMessage, Toast.LENGTH_LONG);
        } else if (result.startsWith("Error: No receive records found")) {
            fragment.cacheFilled=true;
            TelvanixUtils.showToastDefault(fragment.getActivity(), TelvanixUtils.getResources().getString(R.string.message_receive_no_document), Toast.LENGTH_LONG);
        } else if (result.startsWith("Error")) {
            fragment.cacheFilled=true;
            DialogHelper.showMessage(fragment.getActivity(), result);
        } else {
            try {
                JSONObject jsonResponse = new JSONObject(result);
                // An empty first page only shows the no-documents toast and never loads anything.
                // An empty later page still runs the load task, which then appends nothing.
                if (jsonResponse.getInt("ReceivesCount") == 0 && fragment.lastShareGuid == null) {
                    TelvanixUtils.showToastDefault(fragment.getActivity(), TelvanixUtils.getResources().getString(R.string.message_receive_no_document), Toast.LENGTH_LONG);
                } else {

                    JSONArray jsonShares = jsonResponse.getJSONArray("Receives");
                    new ReceivesLoadTask(this.fragment, fragment.lastShareGuid == null).execute(jsonShares);
                }
                // The cursors change only after the load task has started, so its
                // replace-or-append flag was taken from the old lastShareGuid.
                fragment.lastShareGuid =  jsonResponse.getString("LastShareGuid");
                fragment.lastShareTime =  jsonResponse.getString("LastShareTime");

                // Paging ends when the reply names no last share, either as a Java null or as the
                // text "null". Otherwise cacheFilled is false, so the loader row stays and
                // requests the next page.
                if(fragment.lastShareGuid==null||(fragment.lastShareGuid.equals("null"))){
                    fragment.cacheFilled=true;
                }else{
                    fragment.cacheFilled=false;
                }

            } catch (JSONException jsonExc) {
                // A malformed reply is only logged; fragment fields not yet assigned before the
                // failing read keep their previous values.
                jsonExc.printStackTrace();
            }
        }
        // Loading is hidden after every reply, the error branches included.
        fragment.showLoading(false);
    }
}
