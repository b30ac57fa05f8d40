package com.telvanix.android;

import android.os.AsyncTask;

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
 * Loads one page of shares. shareGuidFilter and searchText act as the paging cursor, and a null
 * guid means the first page.
 */
class FetchSharesTask extends AsyncTask<Void, Void, String> {
    final TrackHomeFragment fragment;

    FetchSharesTask(TrackHomeFragment trackhomefragment) {
        fragment = trackhomefragment;
    }

    protected String fetchStatistics(Void... avoid) {
        String result = null;
        try {
            result = TelvanixApi.fetchShares(fragment.shareGuidFilter, fragment.searchText);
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
    protected String doInBackground(Void... avoid) {
        return fetchStatistics(avoid);
    }

    protected void handleStatistics(String as) {
        super.onPostExecute(as);
        DebugLog.d(as);
        if (as == null) {
            DebugLog.d("null response");
            TelvanixUtils.showToastDefault(fragment.getActivity(), Messages.noNetworkMessage, 1);
        } else if (as.startsWith("Error"))
            DialogHelper.showMessage(fragment.getActivity(), as);
        else {
            try {
                JSONObject jsonobject = new JSONObject(as);
                // An empty first page gets a toast and empties the list and its cache; an empty
                // later page is still parsed. Only the first page clears allDocs before parsing.
                if (jsonobject.getInt("SharesCount") == 0 && fragment.shareGuidFilter == null) {
                    TelvanixUtils.showToastDefault(fragment.getActivity(), fragment.getString(R.string.message_statistics_no_document), 1);
                    new ParseSharesTask(fragment, true).execute(new JSONArray());
                } else {
                    JSONArray docList = jsonobject.getJSONArray("Shares");
                    ParseSharesTask share = new ParseSharesTask(fragment, fragment.shareGuidFilter == null);
                    share.execute(docList);
                }
                // The reply's last guid and time become the cursor for the next page. A JSON null
                // guid reads as the text "null" and marks all pages loaded.
                fragment.shareGuidFilter = jsonobject.getString("LastShareGuid");
                fragment.searchText = jsonobject.getString("LastShareTime");
                if (fragment.shareGuidFilter == null || fragment.shareGuidFilter.equals("null")) {
                    fragment.loaded = true;
                } else {
                    fragment.loaded = false;
                }

            } catch (JSONException jsonexception) {
                jsonexception.printStackTrace();
            }
        }
        // Loading state clears after a null or "Error" reply too, and even if parsing threw.
        fragment.setLoadingState(false);
    }

    @Override
    protected void onPostExecute(String obj) {
        handleStatistics(obj);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Only the first page shows the full loading state; later pages show the loader row
        // instead.
        if (fragment.shareGuidFilter == null)
            fragment.setLoadingState(true);
    }
}
