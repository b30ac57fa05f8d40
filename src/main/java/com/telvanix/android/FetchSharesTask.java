package com.telvanix.android;

import android.os.AsyncTask;
import android.widget.Toast;

import com.telvanix.android.utils.DebugLog;
import com.telvanix.android.utils.DialogHelper;
import com.telvanix.android.utils.TelvanixApi;
import com.telvanix.android.utils.TelvanixUtils;
import com.telvanix.android.auth.Messages;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads one page of shares. lastShareGuid and lastShareTime act as the paging cursor, and a null
 * guid means the first page.
 */
class FetchSharesTask extends AsyncTask<Void, Void, String> {
    final TrackHomeFragment fragment;

    FetchSharesTask(TrackHomeFragment trackHomeFragment) {
        fragment = trackHomeFragment;
    }

    protected String fetchShares(Void... params) {
        String result = null;
        try {
            result = TelvanixApi.fetchShares(fragment.lastShareGuid, fragment.lastShareTime);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected String doInBackground(Void... params) {
        return fetchShares(params);
    }

    protected void onSharesFetched(String result) {
        super.onPostExecute(result);
        DebugLog.d(result);
        if (result == null) {
            DebugLog.d("null response");
            TelvanixUtils.showToastDefault(fragment.getActivity(), Messages.noNetworkMessage, Toast.LENGTH_LONG);
        } else if (result.startsWith("Error"))
            DialogHelper.showMessage(fragment.getActivity(), result);
        else {
            try {
                JSONObject json = new JSONObject(result);
                // An empty first page gets a toast and empties the list and its cache; an empty
                // later page is still parsed. Only the first page clears allDocs before parsing.
                if (json.getInt("SharesCount") == 0 && fragment.lastShareGuid == null) {
                    TelvanixUtils.showToastDefault(fragment.getActivity(), fragment.getString(R.string.message_statistics_no_document), Toast.LENGTH_LONG);
                    new ParseSharesTask(fragment, true).execute(new JSONArray());
                } else {
                    JSONArray docList = json.getJSONArray("Shares");
                    new ParseSharesTask(fragment, fragment.lastShareGuid == null).execute(docList);
                }
                // The reply's last guid and time become the cursor for the next page. A JSON null
                // guid reads as the text "null" and marks all pages loaded.
                fragment.lastShareGuid = json.getString("LastShareGuid");
                fragment.lastShareTime = json.getString("LastShareTime");
                if (fragment.lastShareGuid == null || fragment.lastShareGuid.equals("null")) {
                    fragment.loaded = true;
                } else {
                    fragment.loaded = false;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Loading state clears after a null or "Error" reply too, and even if parsing threw.
        fragment.setLoadingState(false);
    }

    @Override
    protected void onPostExecute(String result) {
        onSharesFetched(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Only the first page shows the full loading state; later pages show the loader row
        // instead.
        if (fragment.lastShareGuid == null)
            fragment.setLoadingState(true);
    }
}
