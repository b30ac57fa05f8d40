package com.telvanix.android;

import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds a page of shares to allDocs off the UI thread. clearFirst is true for the first page, so a
 * refresh replaces the list instead of appending.
 */
class ParseSharesTask extends AsyncTask<JSONArray, Void, Void> {
    private boolean clearFirst;
    final TrackHomeFragment fragment;

    public ParseSharesTask(TrackHomeFragment trackhomefragment, boolean flag) {
        fragment = trackhomefragment;
        clearFirst = flag;
    }

    protected Void addShares(JSONArray... as) {
        if (clearFirst)
            fragment.allDocs.clear();
        JSONArray jsonarray = as[0];
        int i1 = 0;
        do {
            if (i1 >= jsonarray.length())
                break;
            try {
                JSONObject jsonobject = jsonarray.getJSONObject(i1);
                // Shares with status Deleted are skipped. A malformed entry is logged and skipped
                // without stopping the rest.
                if (!jsonobject.getString("ShareStatus").equals("Deleted"))
                    fragment.allDocs.add(jsonobject);
            } catch (JSONException jsonexception) {
                jsonexception.printStackTrace();
            }
            i1++;
        } while (true);
        // The cache holds the whole accumulated list, not just this page.
        fragment.saveCache(fragment.allDocs);
        return null;
    }

    @Override
    protected void onPreExecute() {
        fragment.setLoadingState(true);
    }

    protected void finishLoad(Void void1) {
        fragment.setLoadingState(false);
        // The list is rebuilt only while the fragment is resumed. hasCache and searching update
        // either way, so the loader row can fetch again.
        if (fragment.isResumed()) {
            fragment.refreshList();

        }
        fragment.hasCache = true;
        if (fragment.searching)
            fragment.searching = false;
    }

    @Override
    protected Void doInBackground(JSONArray... jsonarray) {
        return addShares(jsonarray);
    }

    @Override
    protected void onPostExecute(Void obj) {
        finishLoad(obj);
    }
}
