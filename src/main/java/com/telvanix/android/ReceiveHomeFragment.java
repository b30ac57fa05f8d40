/*
 * Shows the Receive tab's list of received shares. cachedShares holds every share loaded from
 * AppPrefs for the current email, and shares is the visible subset the adapter draws, rebuilt in
 * place by refreshList using availability rules or by onTextChanged using the search text.
 * onResume loads the stored cache once and starts a TimeCheckTask, which sets clockOffset and then
 * starts FetchReceivesTask; clicks are refused while that offset is too large. A click records
 * selectedPosition, and updateTimeLeft and updateShare later write their results back into that
 * row.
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
import com.telvanix.android.utils.TelvanixApi;
import com.telvanix.android.utils.AppPrefs;
import com.telvanix.android.utils.TelvanixUtils;
import com.telvanix.android.utils.DebugLog;
import com.telvanix.android.utils.DialogHelper;

import org.joda.time.DateTime;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for displaying the received shares list in the Receive tab.
 *
 */
@SuppressLint({"SimpleDateFormat", "InflateParams"})
public class ReceiveHomeFragment extends Fragment implements TextWatcher,
		AdapterView.OnItemClickListener {
	
	LayoutInflater inflater;
	ReceiveListAdapter adapter;
	// Backs the adapter; it is only cleared and refilled, never replaced, so the adapter keeps
	// seeing the same list.
	ArrayList<JSONObject> shares;
	// Every share from the last loaded cache, unfiltered; shares holds the same JSONObject
	// instances, so an edit to one shows in both.
	ArrayList<JSONObject> cachedShares;
	private ListView shareList;
	
	EditText searchBox;
	
	DateTime serverTime;
	// Device time minus time-server time in milliseconds, written by TimeCheckTask.
	long clockOffset;
	FetchReceivesTask syncTask;
	
	private View loadingView;
	private View searchLayout;
	
	// Row of the last opened share, or -1 for none.
	int selectedPosition = -1;
	private String shareGuid;
	
	private int destructSeconds;
	int timeLeft;
	
	public boolean filtering;
	String lastShareGuid;
	String lastShareTime;
	
	// Index into Messages.timeServers; only onCreateView resets it to 0, so a later resume starts
	// from the last server reached.
	int serverIndex;
	TimeCheckTask timeCheckTask;
	public boolean fetchingPage;

	private View searchClearButton;

	SwipeDeleteTouchListener scrollTouchListener;
	// Set by a successful loadCache; while it is true, onResume skips reloading and showLoading
	// keeps the list visible.
	boolean cacheLoaded;
	boolean cacheFilled;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Initialize the layout
		this.inflater = inflater;
		View view = this.inflater.inflate(R.layout.fragment_receive_home, null);
		
		// Initialize views
		shareList = (ListView) view.findViewById(R.id.receive_home_list);
		searchBox = (EditText) view.findViewById(R.id.receive_home_searchbox);
		searchClearButton = view.findViewById(R.id.receive_home_search_clear);
		searchLayout = view.findViewById(R.id.receive_home_search_layout);
		loadingView = view.findViewById(R.id.receive_home_loading_full);
		
		// Set searchbox listener and clear button listener
		searchBox.addTextChangedListener(this);
		searchClearButton.setOnClickListener(new SearchClearListener(this));
		
		// Prepare list view
		shares = new ArrayList<JSONObject>();
		cachedShares = new ArrayList<JSONObject>();
		adapter = new ReceiveListAdapter(this, getActivity(), shares);
		shareList.setAdapter(adapter);
		shareList.setOnItemClickListener(this);
		this.scrollTouchListener = new SwipeDeleteTouchListener(this.shareList, new AlwaysAcceptListener(this), 1);
		this.shareList.setOnTouchListener(this.scrollTouchListener);
		this.shareList.setOnScrollListener(this.scrollTouchListener.createScrollListener());
		
		serverIndex = 0;
		return view;
	}
	
	@Override
	public void onResume() {
		// Tasks from an earlier resume are cancelled so they do not keep running alongside the new
		// ones.
		if (timeCheckTask != null) {
			timeCheckTask.cancel(true);
		}
		if (syncTask != null) {
			syncTask.cancel(true);
		}
		
		// Runs when past the passcode lock, or when no passcode is set.
		if (Messages.passcodeVerified || !Messages.passcodeSet) {
			// Only the first successful load reads the stored cache; later resumes use the lists
			// already in memory.
			if (!cacheLoaded && AppPrefs.getReceive(TelvanixApi.getEmail()) != null) {
				final String storedShares = AppPrefs.getReceive(TelvanixApi.getEmail());
				showLoading(true);
				// A stored value that is not a JSON array leaves cacheLoaded false, so the next
				// resume tries again.
				try {
					loadCache(new JSONArray(storedShares));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				showLoading(false);
			}
			lastShareGuid = null;
			lastShareTime = null;
			timeCheckTask = new TimeCheckTask(this);
			// checkServerTime reads fragment.serverIndex itself, so the value passed here only
			// mirrors it.
			timeCheckTask.execute(serverIndex);
		}
		super.onResume();
	}
	
	private void loadCache(JSONArray cache) {
		cachedShares.clear();
		
		for (int i = 0; i < cache.length(); i++) {
			try {
				cachedShares.add(cache.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		cacheLoaded = true;
		cacheFilled = true;
		
		DebugLog.d("Cache has " + cachedShares.size());
		refreshList();
	}
	
	// Rebuilds the visible list from the cache. Messages.showInactive bypasses the availability
	// check, and an entry missing a field is dropped.
	final void refreshList() {
		shares.clear();
		for (JSONObject share : this.cachedShares) {
			try {
				if (Messages.showInactive || this.isShareAvailable(share)) {
					shares.add(share);
				}
			} catch (JSONException je) {
				je.printStackTrace();
			}
		}
		this.adapter.notifyDataSetChanged();
	}
	
	// Counts shares still waiting to be opened: not Killed or Deleted, with a timer
	// (DestructSeconds not -1), and with either ViewCount 0 or the same fixed ViewFirstTime string
	// that isShareAvailable checks. A share with DestructSeconds 60 and ViewCount 0 counts, while
	// one with DestructSeconds -1 never does, and a share missing a field is skipped.
	final void updateBadgeCount() {
		int count = 0;
		for (JSONObject share : this.cachedShares) {
			try {
				if (!share.getString("ShareStatus").equals("Killed") && !share.getString("ShareStatus").equals("Deleted") && share.getInt("DestructSeconds") != -1 && (share.getInt("ViewCount") == 0 || share.getString("ViewFirstTime").equalsIgnoreCase("0001-01-01 08:00:00+08:00"))) {
					count++;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// The badge is pushed only when past the passcode lock, and the activity must be a UserActivity.
		if (Messages.passcodeVerified) {
			((UserActivity) this.getActivity()).updateReceiveBadge(count);
		}
	}
	
	// Killed shares are hidden and shares without a timer are always shown; a timed share is
	// checked against its time only once it has been viewed, and is shown until then. A missing
	// field throws, and refreshList then drops that share.
	private boolean isShareAvailable(JSONObject share) throws JSONException {
		boolean shareAvailable = false;
		if (!share.getString("ShareStatus").equals("Killed")) {
			if (share.getInt("DestructSeconds") == -1) {
				shareAvailable = true;
			}
			else if (share.getInt("ViewCount") != 0 && !share.getString("ViewFirstTime").equalsIgnoreCase("0001-01-01 08:00:00+08:00")) {
				DateTime firstView = TelvanixUtils.parseDate(share.getString("ViewFirstTime"));
				DateTime now = new DateTime();
				long elapsedMs = now.getMillis() - firstView.getMillis();
				
				long elapsedSeconds = TelvanixUtils.divideRounded(elapsedMs);
				long remainingSeconds = share.getLong("DestructSeconds") - elapsedSeconds;
				
				// Both tests must hold. E.g. DestructSeconds 60 and a divideRounded elapsed value of
				// 45 leave 15 remaining, so the share stays.
				if (elapsedMs < (share.getLong("DestructSeconds") * 1000) && remainingSeconds > 0) {
					shareAvailable = true;
				}
			}
			else {
				shareAvailable = true;
			}
		}
		return shareAvailable;
	}

	@Override
	public void onDetach() {
		// Cancelling keeps the tasks' onPostExecute from running after detach, when getActivity
		// would return null.
		if (timeCheckTask != null) {
			timeCheckTask.cancel(true);
		}
		if (syncTask != null) {
			syncTask.cancel(true);
		}
		super.onDetach();
	}
	
	@Override
	public void afterTextChanged(Editable editable) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(final CharSequence s, int start, int before, int count) {
		
		// An empty query goes back to the availability filter, while a non-empty one searches all
		// cached shares, including ones refreshList would hide.
		if (s.toString().length() == 0) {
			filtering = false;
			refreshList();
		}
		else {
			filtering = true;
			shares.clear();
			for (JSONObject share : this.cachedShares) {
				try {
					String docPath = share.getString("DocumentPath");
					// lastIndexOf gives -1 when there is no slash, so the whole path is used;
					// "docs/Report.pdf" gives "Report.pdf", which the query "rep" matches
					// case-insensitively.
					String fileName = docPath.substring(docPath.lastIndexOf("/") + 1);
					// The query is also matched against the sender's first and last name joined by
					// a space.
					String person = share.getString("SenderFirstName") + " " + share.getString("SenderLastName");
					if (fileName.toLowerCase().contains(s.toString().toLowerCase()) || person.toLowerCase().contains(s.toString().toLowerCase())) {
						shares.add(share);
					}
				} catch (JSONException je) {
					je.printStackTrace();
				}
			}
			DebugLog.d(shares.size() + " items.");
		}
		this.getActivity().runOnUiThread(new NotifyAdapterRunnable(this));
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Opening is refused while TelvanixUtils.divideRounded of the clock offset exceeds 30. clockOffset
		// stays 0 until a time server answers.
		if (TelvanixUtils.divideRounded(Math.abs(this.clockOffset)) > 30) {
			DialogHelper.showConfirmDialog(this.getActivity(), null, TelvanixUtils.getResources().getString(R.string.message_error_incorrect_time), TelvanixUtils.getResources().getString(R.string.text_step_by_step_guide), new OpenTimeGuideListener(this), TelvanixUtils.getResources().getString(R.string.text_ok), new DismissDialogListener(this));
		}
		else {
			DebugLog.d(adapter.getReceive(position).toString());
			
			// Ignore clicks on disabled items
			if (!view.isEnabled()) {
				DebugLog.d("Disabled");
			}
			else {
				// Retrieve the relevant data from the JSONObject
				JSONObject item = adapter.getReceive(position);
				try {
		
					destructSeconds = item.getInt("DestructSeconds");
					// For a share without a timer the TimeLeft field is not read, and timeLeft is
					// set to -1 as well.
					if (destructSeconds == -1) {
						timeLeft = -1;
					}
					else {
						timeLeft = item.getInt("TimeLeft");
					}
					
					DebugLog.d(timeLeft + "");
					
					shareGuid = item.getString("ShareGuid");
					// Stored before opening so that updateTimeLeft and updateShare can find this
					// row when results come back.
					selectedPosition = position;
					((UserActivity) this.getActivity()).openShare(shareGuid);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	// Writes the new time left into the selected row and, for a share not yet viewed, rebuilds and
	// saves the whole cache with that share marked as viewed. The position is checked against the
	// current size of shares before use.
	public void updateTimeLeft(int timeLeft) {
		this.timeLeft = timeLeft;
		if (this.selectedPosition >= 0 && this.selectedPosition < shares.size()) {
			JSONObject selected = adapter.getReceive(this.selectedPosition);
			selected.remove("TimeLeft");
			try {
				this.shareGuid = selected.getString("ShareGuid");
				selected.put("TimeLeft", this.timeLeft);
				
				// For a share not yet viewed, mark it as viewed in the cached list and save the cache
				if (selected.getInt("ViewCount") == 0) {
					JSONArray cache = new JSONArray();
					
					for (JSONObject share : this.cachedShares) {
						if (share.getString("ShareGuid").equals(shareGuid)) {
							int expireIn = share.getInt("DestructSeconds");
							DateTime now = new DateTime();
							// The first view is dated back by the time already used:
							// DestructSeconds 60 and timeLeft 45 put it 15 seconds before now.
							DateTime firstView = new DateTime(now.getMillis() - ((expireIn - this.timeLeft) * 1000));
							if (expireIn != -1) {
								share.remove("ViewFirstTime");
								share.put("ViewFirstTime", TelvanixUtils.formatDateTime(firstView));
							}
							
							share.remove("ViewCount");
							share.put("ViewCount", 1);
						}
						cache.put(cache.length(), share);
					}
					AppPrefs.setReceive(TelvanixApi.getEmail(), cache.toString());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// Reset so that a later call does nothing until another row is clicked.
			this.selectedPosition = -1;
		}
	}
	
	// The full-screen loading view appears only before the cache has loaded; once cacheLoaded is
	// true, the search bar and list stay visible either way.
	void showLoading(boolean show) {
		if (show && !cacheLoaded) {
			loadingView.setVisibility(View.VISIBLE);
			searchLayout.setVisibility(View.GONE);
			shareList.setVisibility(View.GONE);
		}
		else if (show && cacheLoaded) {
			loadingView.setVisibility(View.GONE);
			searchLayout.setVisibility(View.VISIBLE);
			shareList.setVisibility(View.VISIBLE);
		}
		else {
			loadingView.setVisibility(View.GONE);
			searchLayout.setVisibility(View.VISIBLE);
			shareList.setVisibility(View.VISIBLE);
		}
	}
	
	// Stores the given list under the current user's email, replacing what was saved, with indices
	// running from 0 in list order.
	void saveCache(ArrayList<JSONObject> receives) {
		// Replace the old cache
		JSONArray cache = new JSONArray();
		
		int index = 0;
		for (JSONObject share : receives) {
			try {
				cache.put(index++, share);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		AppPrefs.setReceive(TelvanixApi.getEmail(), cache.toString());
	}
	
	// Applies a server update to the selected row: a Deleted status removes it from cachedShares,
	// any other status is copied in, and in both cases IsDestructed, ViewCount and ViewFirstTime
	// are copied. A missing field throws to the caller.
	public void updateShare(JSONObject share) throws JSONException {
		if (this.selectedPosition >= 0 && this.selectedPosition < shares.size()) {
			String status = share.getString("ShareStatus");
			JSONObject receive = adapter.getReceive(this.selectedPosition);
			
			if (status.equalsIgnoreCase("Deleted")) {
				cachedShares.remove(receive);
			}
			else {
				receive.put("ShareStatus", status);
			}
			receive.put("IsDestructed", share.get("IsDestructed"));
			receive.put("ViewCount", share.get("ViewCount"));
			receive.put("ViewFirstTime", share.get("ViewFirstTime"));
			
			adapter.notifyDataSetChanged();
		}
	}
}
