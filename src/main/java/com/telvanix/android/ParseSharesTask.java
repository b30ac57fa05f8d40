/*
 * Turns one page of share JSON into the fragment's allDocs list and its cache. onPreExecute sets
 * the loading state. The worker then clears allDocs for a first page, appends each share not
 * marked Deleted and saves the cache. Back on the UI thread, finishLoad clears the loading state,
 * refreshes the list, sets hasCache and clears fetching.
 */
package com.telvanix.android;

import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ParseSharesTask extends AsyncTask<JSONArray, Void, Void> {
    private boolean clearFirst;
    final TrackHomeFragment fragment;

    public ParseSharesTask(TrackHomeFragment trackHomeFragment, boolean firstPage) {
        fragment = trackHomeFragment;
        clearFirst = firstPage;
    }

    protected Void addShares(JSONArray... pages) {
        // clearFirst is true for a first page, so a fresh first page replaces the old list while
        // later pages append to it.
        if (clearFirst)
            fragment.allDocs.clear();
        JSONArray shares = pages[0];
        int i = 0;
        // Walks indices 0 to length-1. A share that fails to parse or lacks ShareStatus is logged
        // and skipped, and the rest still load.
        do {
            if (i >= shares.length())
                break;
            try {
                JSONObject share = shares.getJSONObject(i);
                if (!share.getString("ShareStatus").equals("Deleted"))
                    fragment.allDocs.add(share);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            i++;
        } while (true);
        // The whole accumulated list is saved, not just this page.
        fragment.saveCache(fragment.allDocs);
        return null;
    }

    @Override
    protected void onPreExecute() {
        fragment.setLoadingState(true);
    }

    protected void finishLoad(Void result) {
        fragment.setLoadingState(false);
        // The list is rebuilt only while the fragment is resumed. hasCache and fetching update
        // either way, so the loader row can fetch again.
        if (fragment.isResumed()) {
            fragment.refreshList();

        }
        fragment.hasCache = true;
        if (fragment.fetching)
            fragment.fetching = false;
    }

    @Override
    protected Void doInBackground(JSONArray... pages) {
        return addShares(pages);
    }

    @Override
    protected void onPostExecute(Void result) {
        finishLoad(result);
    }
}
