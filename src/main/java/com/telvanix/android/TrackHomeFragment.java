/*
 * Shows the user's shared documents as a searchable, swipe-enabled list. Two lists are kept:
 * allDocs holds every loaded share, and filteredDocs, handed to the adapter, holds what is shown.
 * On resume, a cached copy stored per user email fills the list at once, and then a fetch task is
 * started; saveCache writes the form that onResume reads back. Typing in the search box rebuilds
 * filteredDocs from allDocs, and clicking a row opens that share's detail screen.
 */
package com.telvanix.android;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.telvanix.android.auth.Messages;
import com.telvanix.android.customcomponents.SwipeDeleteTouchListener;
import com.telvanix.android.utils.AppPrefs;
import com.telvanix.android.utils.TelvanixApi;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"SimpleDateFormat"})
public class TrackHomeFragment extends Fragment implements TextWatcher, AdapterView.OnItemClickListener {
    // Handed to SharesAdapter in onCreateView; refreshList and onTextChanged clear and refill this
    // same list instead of replacing it.
    ArrayList<JSONObject> filteredDocs;
    // Every loaded share; both the full list and search results are drawn from it.
    ArrayList<JSONObject> allDocs;
    SharesAdapter adapter;
    SwipeDeleteTouchListener swipeListener;
    EditText searchBox;
    private View clearButton;
    private ListView listView;
    private View loadingView;
    private View searchLayout;
    LayoutInflater inflater;
    // Set once any list has been loaded into this view's lists; from then on loading no longer
    // hides the list.
    boolean hasCache;
    FetchSharesTask loadTask;
    boolean loaded;
    // True while the search box holds text, false once it is emptied.
    boolean filtering;
    public boolean fetching;
    public String lastShareGuid;
    public String lastShareTime;

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View rootView = this.inflater.inflate(R.layout.fragment_track_home, null);
        this.listView = (ListView) rootView.findViewById(R.id.track_home_list);
        this.searchBox = (EditText) rootView.findViewById(R.id.track_home_searchbox);
        this.clearButton = rootView.findViewById(R.id.track_home_search_clear);
        this.searchLayout = rootView.findViewById(R.id.track_home_search_layout);
        this.loadingView = rootView.findViewById(R.id.track_home_loading_full);
        this.searchBox.addTextChangedListener(this);
        this.clearButton.setOnClickListener(new SearchClearClickListener(this));
        this.filteredDocs = new ArrayList<>();
        this.allDocs = new ArrayList<>();
        // The lists start empty with each new view, so onResume loads the cache into them again.
        this.hasCache = false;
        this.adapter = new SharesAdapter(this, getActivity(), this.filteredDocs);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(this);
        // The swipe listener handles both touches and scrolling, the latter through the scroll
        // listener it creates.
        this.swipeListener = new SwipeDeleteTouchListener(this.listView, new AcceptAllFilter(this), 2);
        this.listView.setOnTouchListener(this.swipeListener);
        this.listView.setOnScrollListener(this.swipeListener.createScrollListener());
        return rootView;
    }

    @Override
    public void onResume() {
        // Any fetch still running from an earlier resume is cancelled before a new one starts.
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
        }
        // Fetches only when past the passcode lock or when no passcode is set; otherwise the
        // list in memory is kept.
        if (Messages.passcodeVerified || !Messages.passcodeSet) {
            // show the cached list while the fresh one is being fetched
            if (!this.hasCache && AppPrefs.getTrack(TelvanixApi.getEmail()) != null) {
                String cache = AppPrefs.getTrack(TelvanixApi.getEmail());
                // Because hasCache is still false here, the full-screen loading view shows.
                // loadFromJson then sets hasCache, so the call below reveals the list and search
                // box.
                setLoadingState(true);
                try {
                    loadFromJson(new JSONArray(cache));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even if the cache could not be parsed. In that case hasCache stays false
                // and allDocs is unchanged, but the list is still revealed.
                setLoadingState(false);
            }
            // The paging cursor is reset before each fetch.
            this.lastShareGuid = null;
            this.lastShareTime = null;
            this.fetching = true;
            this.loadTask = new FetchSharesTask(this);
            this.loadTask.execute(new Void[0]);
        }
        super.onResume();
    }

    private void loadFromJson(JSONArray array) {
        // Replaces, rather than adds to, the current shares. An element that is not a JSON object
        // is skipped, and the rest still load.
        this.allDocs.clear();
        for (int i = 0; i < array.length(); i++) {
            try {
                this.allDocs.add(array.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        this.hasCache = true;
        this.loaded = true;
        refreshList();
    }

    // Copies every share into the shown list with no filter, then tells the adapter to redraw.
    final void refreshList() {
        this.filteredDocs.clear();
        for (JSONObject doc : this.allDocs) {
            this.filteredDocs.add(doc);
        }
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDetach() {
        // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so the fetch's result
        // is not delivered after detaching.
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
        }
        super.onDetach();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // A share without a ShareGuid key throws JSONException, and no screen opens.
            openShareDetail(((JSONObject) parent.getAdapter().getItem(position)).getString("ShareGuid"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // The cast below requires the hosting activity to be a UserActivity; any other activity throws
    // ClassCastException.
    public void openShareDetail(String shareGuid) {
        Bundle args = new Bundle();
        args.putString("ShareGuid", shareGuid);
        TrackInfoFragment fragment = new TrackInfoFragment();
        fragment.setArguments(args);
        ((UserActivity) getActivity()).replaceFragmentWithBackStack(fragment, true);
    }

    void setLoadingState(boolean loading) {
        // The full-screen loading view replaces the list only while loading with nothing cached;
        // in every other case the list and search box are shown.
        if (loading && !this.hasCache) {
            this.loadingView.setVisibility(View.VISIBLE);
            this.searchLayout.setVisibility(View.GONE);
            this.listView.setVisibility(View.GONE);
        } else if (loading && this.hasCache) {
            this.loadingView.setVisibility(View.GONE);
            this.searchLayout.setVisibility(View.VISIBLE);
            this.listView.setVisibility(View.VISIBLE);
        } else {
            this.loadingView.setVisibility(View.GONE);
            this.searchLayout.setVisibility(View.VISIBLE);
            this.listView.setVisibility(View.VISIBLE);
        }
    }

    // Writes the shares as a JSON array, in list order, under the current user's email; onResume
    // parses this same text back with loadFromJson.
    void saveCache(ArrayList<JSONObject> docs) {
        JSONArray array = new JSONArray();
        int i = 0;
        for (JSONObject doc : docs) {
            try {
                array.put(i++, doc);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        AppPrefs.setTrack(TelvanixApi.getEmail(), array.toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // An empty query restores the full list rather than filtering.
        if (s.toString().length() == 0) {
            this.filtering = false;
            refreshList();
        } else {
            this.filtering = true;
            this.filteredDocs.clear();
            for (JSONObject share : this.allDocs) {
                // A share whose fields fail to parse is left out, and the loop moves on to the
                // next share.
                try {
                    boolean included;
                    String fileName = share.getString("DocumentPath");
                    // The file name is the text after the last slash, so "docs/Report.pdf" gives
                    // "Report.pdf". A path without a slash is kept whole, because lastIndexOf
                    // returns -1.
                    fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
                    // RecipientEmails may hold the text "null", which is read as an empty array.
                    JSONArray recipientEmails = new JSONArray(share.getString("RecipientEmails").equals("null") ? "[]" : share.getString("RecipientEmails"));
                    included = false;
                    for (int i = 0; i < recipientEmails.length(); i++) {
                        if (recipientEmails.getJSONObject(i).getString("email").toLowerCase().contains(s.toString().toLowerCase())) {
                            this.filteredDocs.add(share);
                            included = true;
                            break;
                        }
                    }
                    if (!included) {
                        JSONArray recipients = new JSONArray(share.getString("Recipients"));
                        for (int i = 0; i < recipients.length(); i++) {
                            JSONObject recipient = recipients.getJSONObject(i);
                            if ((recipient.getString("RecipientFirstName") + " " + recipient.getString("RecipientLastName")).toLowerCase().contains(s.toString().toLowerCase())) {
                                this.filteredDocs.add(share);
                                included = true;
                                break;
                            }
                        }
                        if (!included && fileName.toLowerCase().contains(s.toString().toLowerCase())) {
                            this.filteredDocs.add(share);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // The adapter is refreshed through AdapterRefresher on the UI thread, for both the empty
        // and the filtered case.
        getActivity().runOnUiThread(new AdapterRefresher(this));
    }
}
