/*
 * Turns one fetched page of shares into the fragment's cache. In the background it optionally
 * clears the cache, appends each share whose status is not "Deleted", and saves the cache. Then,
 * on the UI thread, it refreshes the list and badge if the fragment is resumed. FetchReceivesTask
 * passes clearBeforeLoad true for the first page, so a fresh first page replaces earlier data.
 */
package com.telvanix.android;

import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ReceivesLoadTask extends AsyncTask<JSONArray, Void, Void> {
    final ReceiveHomeFragment fragment;
    private boolean clearBeforeLoad;

    public ReceivesLoadTask(ReceiveHomeFragment fragment, boolean clearBeforeLoad) {
        this.fragment = fragment;
        this.clearBeforeLoad = clearBeforeLoad;
    }

    @Override
    protected void onPreExecute() {
        fragment.showLoading(true);
    }

    @Override
    protected Void doInBackground(JSONArray... params) {
        if (clearBeforeLoad) {
            fragment.cachedShares.clear();
        }
        JSONArray jsonShares = params[0];
        for (int i = 0; i < jsonShares.length(); i++) {
            try {
                JSONObject share = jsonShares.getJSONObject(i);

                if(!share.getString("ShareStatus").equals("Deleted")) {
                    fragment.cachedShares.add(share);
                }
            } catch (JSONException jsonExc) {
                // A share that cannot be read is skipped, and the rest of the page still loads.
                jsonExc.printStackTrace();
            }
        }
        this.fragment.saveCache(fragment.cachedShares);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        onLoadFinished(result);
    }

    protected void onLoadFinished(Void result) {
        fragment.showLoading(false);
        if (fragment.isResumed()) {
            fragment.updateBadgeCount();
            fragment.refreshList();
        }

        // cacheLoaded is set even when the fragment is not resumed and nothing was refreshed.
        fragment.cacheLoaded = true;
        // Clearing fetchingPage lets the loader row start the next page fetch.
        if (fragment.fetchingPage) {
            fragment.fetchingPage = false;
        }
    }
}
