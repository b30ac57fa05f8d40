/*
 * Shows the user's document shares in a searchable list and opens a detail screen when a row is
 * tapped. On resume, a cached list, if any, is shown at once. LoadListTask then fetches fresh
 * data, and UpdateListTask drops shares whose status is "Deleted", sorts the rest newest first,
 * caches them and refills the list. fullList holds every share kept, and showList holds the rows
 * the adapter draws: either a copy of fullList or the current search matches. cacheLoaded decides
 * whether a load hides the list behind a full-screen bar or shows a small bar over it.
 */
package com.telvanix.android;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvanix.android.auth.Messages;
import com.telvanix.android.customcomponents.SwipeCallback;
import com.telvanix.android.customcomponents.SwipeDeleteTouchListener;
import com.telvanix.android.utils.TelvanixCache;
import com.telvanix.android.utils.TelvanixDialog;
import com.telvanix.android.utils.TelvanixWebService;
import com.telvanix.android.utils.Logger;
import com.telvanix.android.utils.TelvanixUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that acts as its own search-box TextWatcher and row click listener.
 */
@SuppressLint("SimpleDateFormat")
public class TrackFragment extends Fragment implements TextWatcher, OnItemClickListener{
	/**
	 * Every share kept, in the order it was loaded; it is the source for both searching and
	 * resetting the view.
	 */
	private ArrayList<JSONObject> fullList;
	/**
	 * The same list object is handed to TrackAdapter, so it is cleared and refilled in place
	 * rather than reassigned.
	 */
	private ArrayList<JSONObject> showList;
	/**
	 * Kept so TrackAdapter.getView can inflate rows.
	 */
	private LayoutInflater inf;
	private ListView list;
	private EditText searchBox;
	private View searchClear;
	private View searchLayout;
	private View fullLoadingBar;
	private View cachedLoadingBar;
	private TrackAdapter adapter;
	private SwipeDeleteTouchListener touchListener;
	/**
	 * Share times are parsed with this millisecond pattern first, and noMillisFormat is the fallback for
	 * times without fractional seconds. Z takes an RFC 822 offset such as +0800.
	 */
	private SimpleDateFormat millisFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
	private SimpleDateFormat noMillisFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
	/**
	 * Held so that onDetach can cancel the fetch.
	 */
	private LoadListTask task;
	/**
	 * Set by loadFullListFromCache and never cleared here, so the cache is read at most once per
	 * fragment instance.
	 */
	private boolean cacheLoaded;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		inf = inflater;
		View v = inf.inflate(R.layout.fragment_track_home, null);
		list = (ListView) v.findViewById(R.id.track_home_list);
		searchBox = (EditText) v.findViewById(R.id.track_home_searchbox);
		searchClear = v.findViewById(R.id.track_home_search_clear);
		searchLayout = v.findViewById(R.id.track_home_search_layout);
		fullLoadingBar = v.findViewById(R.id.track_home_loading_full);
		cachedLoadingBar = v.findViewById(R.id.track_home_loading_cached);

		// Every keystroke refilters through onTextChanged.
		searchBox.addTextChangedListener(this);
		searchClear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text fires onTextChanged, which restores the whole fullList.
				searchBox.setText("");
			}
		});

		showList = new ArrayList<JSONObject>();
		fullList = new ArrayList<JSONObject>();
		// The adapter reads showList directly, so later changes to showList appear after
		// notifyDataSetChanged.
		adapter = new TrackAdapter(getActivity(), showList);

		list.setAdapter(adapter);
		list.setOnItemClickListener(this);

		// Every row may be swiped, since canSwipe returns true for any position.
		touchListener = new SwipeDeleteTouchListener(list, 
				new SwipeCallback() {
			@Override
			public boolean canSwipe(int position) {
				return true;
			}
		}, 2);

		list.setOnTouchListener(touchListener);
		list.setOnScrollListener(touchListener.createScrollListener());

		return v;
	}
	@Override
	public void onResume() {
		// Nothing is loaded, from the cache or the network, while a passcode is set but not yet
		// verified.
		if (Messages.passcodeVerified || !Messages.passcodeSet) {
			// After a successful cache load, later resumes skip the cache and go straight to the
			// network fetch.
			if (!cacheLoaded && TelvanixCache.getCachedTrackList(TelvanixWebService.getCurEmail()) != null) {
				String cachedTrackList = TelvanixCache.getCachedTrackList(TelvanixWebService.getCurEmail());
				// The cache is parsed synchronously between these two calls; loadFullListFromCache
				// sets cacheLoaded, so setLoading(false) ends with the list shown.
				setLoading(true);
				try {
					loadFullListFromCache(new JSONArray(cachedTrackList));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				setLoading(false);
			}
			// A new task is made on each resume because an AsyncTask instance can run only once.
			task = new LoadListTask();
			task.execute();
		}
		super.onResume();
	}
	/**
	 * Entries that are not JSON objects are skipped; the rest keep the cached order, which
	 * UpdateListTask wrote already sorted.
	 */
	private void loadFullListFromCache(JSONArray arr) {
		fullList.clear();
		for (int i = 0; i< arr.length(); i++) {
			try {
				JSONObject o = arr.getJSONObject(i);
				fullList.add(o);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		cacheLoaded = true;
		initShowList();
	}
	/**
	 * Copies every fullList entry into showList in order and redraws; used to clear a search and
	 * after each refresh.
	 */
	private void initShowList() {
		showList.clear();
		for (JSONObject o: fullList) {
			showList.add(o);
		}
		adapter.notifyDataSetChanged();
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public void onDetach() {
		// Cancelling stops onPostExecute from running, so the fetch result never reaches a
		// detached fragment.
		if(task != null)
			task.cancel(true);
		super.onDetach();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		Logger.logDebug("Clicked");
		try {
			// The item comes from the adapter, so position indexes showList, which is the filtered
			// view during a search.
			JSONObject file = (JSONObject) parent.getAdapter().getItem(position);
			String name = file.getString("DocumentPath");
			// Keeps the text after the last "/": "docs/report.pdf" gives "report.pdf", and a path
			// with no "/" is kept whole, since lastIndexOf returns -1.
			name = name.substring(name.lastIndexOf("/")+1);
			String shareGuid = file.getString("ShareGuid");
			String shareStatus = file.getString("ShareStatus");
			// RecipientEmails holds a JSON array encoded as a string, so it is parsed a second
			// time.
			JSONArray arr = new JSONArray(file.getString("RecipientEmails"));
			String[] recipientsEmail = new String[arr.length()];
			int i = 0;
			for (i = 0; i < arr.length(); i++) {
				JSONObject o = arr.getJSONObject(i);
				recipientsEmail[i] = o.getString("email");
			}
			// Names are matched by email into the slot of recipientsName that parallels
			// recipientsEmail; an email with no matching Recipients entry keeps a null name.
			arr = new JSONArray(file.getString("Recipients"));
			String[] recipientsName = new String[recipientsEmail.length];
			for (i = 0; i < arr.length(); i++){
				JSONObject o = arr.getJSONObject(i);
				String rEmail = o.getString("RecipientUserEmail");
				String rName = o.getString("RecipientFirstName")+" "+o.getString("RecipientLastName");
				for (int j = 0; j < recipientsEmail.length; j++) {
					if (rEmail.equals(recipientsEmail[j])) {
						recipientsName[j] = rName;
						break;
					}
				}
			}          
			Bundle bundle = new Bundle();
			bundle.putString("ShareGuid", shareGuid);
			bundle.putString("FileName", name);
			bundle.putString("ShareStatus", shareStatus);
			bundle.putString("ShareTime", file.getString("ShareTime"));
			bundle.putStringArray("RecipientsEmail", recipientsEmail);
			bundle.putStringArray("RecipientsName", recipientsName);
			// Passes on the joined recipient text that getView already built for this row.
			bundle.putString("RecipientsText", ((TextView)v.findViewById(R.id.track_item_receiver_name)).getText().toString());
			// Any missing key or non-int DestructSeconds throws JSONException, which is logged,
			// and no navigation happens.
			bundle.putInt("DestructedTime", file.getInt("DestructSeconds"));
			TrackInfoFragment fragment = new TrackInfoFragment();
			fragment.setArguments(bundle);
			((UserActivity) getActivity()).replaceFragment(fragment, true);
		} catch (JSONException e) {
			e.printStackTrace();
		}		
	}
	/**
	 * Three states: a first load with no cache hides the search box and list behind the full bar;
	 * a refresh over cached data shows the small bar with the list still usable; done hides both
	 * bars.
	 */
	private void setLoading(boolean loading) {
		if (loading && !cacheLoaded) { // full loading
			fullLoadingBar.setVisibility(View.VISIBLE);
			cachedLoadingBar.setVisibility(View.GONE);
			searchLayout.setVisibility(View.GONE);
			list.setVisibility(View.GONE);
		} else if (loading && cacheLoaded) { // update loading
			fullLoadingBar.setVisibility(View.GONE);
			cachedLoadingBar.setVisibility(View.VISIBLE);
			searchLayout.setVisibility(View.VISIBLE);
			list.setVisibility(View.VISIBLE);
		} else { // done load
			fullLoadingBar.setVisibility(View.GONE);
			cachedLoadingBar.setVisibility(View.GONE);
			searchLayout.setVisibility(View.VISIBLE);
			list.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// A non-empty query is matched case-insensitively as a substring, against recipient emails
		// first, then "first last" names, then the file name; the added flag keeps each share to
		// one entry. For example, "PORT" matches a share of "docs/report.pdf".
		if (s.toString().length() != 0) {
			showList.clear();
			for (JSONObject o : fullList) {
				try {
					String shareFileName = o.getString("DocumentPath");
					shareFileName = shareFileName.substring(shareFileName.lastIndexOf("/") + 1);
					boolean added = false;
					JSONArray arr = new JSONArray(o.getString("RecipientEmails"));
					for (int i = 0; i < arr.length(); i++) {
						if (arr.getJSONObject(i).getString("email").toLowerCase().contains(s.toString().toLowerCase())) {
							showList.add(o);
							added = true;
							break;
						}
					}
					if (!added) {
						arr = new JSONArray(o.getString("Recipients"));
						for (int i = 0; i < arr.length(); i++) {
							JSONObject r = arr.getJSONObject(i);
							String rName = r.getString("RecipientFirstName")+" "+r.getString("RecipientLastName");
							if (rName.toLowerCase().contains(s.toString().toLowerCase())) {
								showList.add(o);
								added = true;
								break;
							}
						}
						if (!added) {
							if (shareFileName.toLowerCase().contains(s.toString().toLowerCase()))
								showList.add(o);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Matches are re-sorted newest first with the same comparator UpdateListTask uses.
			Collections.sort(showList, new DateComparator());
		} else {
			initShowList();
		}
		// Both branches end with a redraw so the ListView reflects the new showList.
		this.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
			}
		});
	}
	@Override
	public void afterTextChanged(Editable s) {

	}
	/**
	 * Orders shares newest first by ShareTime. If o1 is one hour later than o2, compare returns -1
	 * and o1 comes first.
	 */
	private class DateComparator implements Comparator<JSONObject> {
		// Each comparator has its own formats, since UpdateListTask sorts off the UI thread while
		// rows are bound with the fragment's.
		private SimpleDateFormat millisFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
		private SimpleDateFormat noMillisFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

		@Override
		public int compare(JSONObject o1, JSONObject o2) {
			// The same object compares equal without being parsed.
			if (o1==o2) return 0;
			// A time that is missing or fits neither pattern sorts as the oldest.
			Date d1 = new Date(0), d2 = new Date(0);
			try {
				// Tries the millisecond pattern, then noMillisFormat on a ParseException; a
				// missing ShareTime throws JSONException and the time stays at epoch.
				d1 = millisFormat.parse(o1.getString("ShareTime"));
			} catch (ParseException e) {
				try {
					Logger.logDebug("Error parse: "+o1.getString("ShareTime"));
					d1 = noMillisFormat.parse(o1.getString("ShareTime"));
				} catch (ParseException e1) {
					e1.printStackTrace();
				} catch (JSONException e1) {
					e1.printStackTrace();
				} 
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				d2 = millisFormat.parse(o2.getString("ShareTime"));
			} catch (ParseException e) {
				Logger.logDebug(o2.toString());
				try {
					d2 = noMillisFormat.parse(o2.getString("ShareTime"));
				} catch (ParseException e1) {
					e1.printStackTrace();
				} catch (JSONException e1) {
					e1.printStackTrace();
				} 
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Reversed sense of Date order, giving the descending sort.
			if (d1.after(d2)) return -1;
			if (d1.before(d2)) return 1;
			return 0;
		}

	}
	/**
	 * super gets no list, so ArrayAdapter's own storage stays empty; getCount and getItem are
	 * overridden to read the shared showList through mObjects.
	 */
	private class TrackAdapter extends ArrayAdapter<JSONObject> {
		private List<JSONObject> mObjects;
		public TrackAdapter(Context context, List<JSONObject> objects) {
			super(context, R.layout.list_track_item_layout, android.R.id.text1);
			mObjects = objects;
		}
		@Override
		public int getCount() {
			return mObjects.size();
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View row = convertView;
			// Reuses a recycled row when the ListView supplies one.
			if (row == null) {
				row = inf.inflate(R.layout.list_track_item_layout, parent, false);
			}
			try {
				ImageView img = (ImageView) row.findViewById(R.id.track_item_image);
				TextView receiverNameText = (TextView) row.findViewById(R.id.track_item_receiver_name);
				TextView fileNameText = (TextView) row.findViewById(R.id.track_item_file_name);
				TextView shareTimeText = (TextView) row.findViewById(R.id.track_item_shareTime);
				TextView statusText = (TextView) row.findViewById(R.id.track_item_status);
				Button btn = (Button) row.findViewById(R.id.track_item_delete_btn);

				JSONObject o = mObjects.get(position);

				// Recycled rows may carry a previous row's state, so the image and status are
				// hidden first and the status is shown again only for "Killed".
				img.setVisibility(View.INVISIBLE);
				statusText.setVisibility(View.INVISIBLE);

				String shareFileName = o.getString("DocumentPath");
				shareFileName = shareFileName.substring(shareFileName.lastIndexOf("/") + 1);
				fileNameText.setText(shareFileName);

				// A time without fractional seconds takes noMillisFormat. A ParseException leaves the rest of
				// the row unfilled.
				Date shareDate = (o.getString("ShareTime").contains(".") ? millisFormat : noMillisFormat).parse(o.getString("ShareTime"));
				// Comparing the two dd/MM/yyyy strings tests for the same calendar day in the
				// default time zone; a share from today shows a 12-hour time such as "03:15 PM",
				// any other shows the date.
				Date now = new Date();
				SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
				String shareTime = "";
				if (formatter.format(now).equals(formatter.format(shareDate))) {
					shareTime = new SimpleDateFormat("hh:mm aa").format(shareDate);
				} else {
					shareTime = formatter.format(shareDate);
				}

				shareTimeText.setText(shareTime);

				String status = o.getString("ShareStatus");
				if (status.equals("Killed")) {
					statusText.setVisibility(View.VISIBLE);
					statusText.setText(getString(R.string.text_access_denied));
				}
				// Builds the same parallel email and name arrays as onItemClick.
				JSONArray arr = new JSONArray(o.getString("RecipientEmails"));
				String[] recipientsEmail = new String[arr.length()];
				for (int i = 0; i < arr.length(); i++) {
					JSONObject r = arr.getJSONObject(i);
					recipientsEmail[i] = r.getString("email");
				}
				arr = new JSONArray(o.getString("Recipients"));
				String[] recipientsName = new String[recipientsEmail.length];
				for (int i = 0; i < arr.length(); i++){
					JSONObject r = arr.getJSONObject(i);
					String rEmail = r.getString("RecipientUserEmail");
					String rName = r.getString("RecipientFirstName")+" "+r.getString("RecipientLastName");
					for (int j = 0; j < recipientsEmail.length; j++) {
						if (rEmail.equals(recipientsEmail[j])) {
							recipientsName[j] = rName;
							break;
						}
					}
				}

				// Joins recipients with ", ", using the name when one was matched and the email
				// otherwise: emails a@x and b@x, with only b@x named "B Y", give "a@x, B Y".
				String recipientText = ""; 
				for (int i = 0; i < recipientsEmail.length; i++) {
					if (recipientText.length() > 0) recipientText += ", ";
					if (recipientsName[i] != null) {
						recipientText += recipientsName[i];
					} else {
						recipientText += recipientsEmail[i];
					}
				}
				receiverNameText.setText(recipientText);
				// The listener captures the position and ShareGuid as they are when the row is
				// bound.
				final int curPos = position;
				final String guid = o.getString("ShareGuid");
				btn.setOnClickListener(new OnClickListener() { 				

					@Override
					public void onClick(View v) {
						DeleteTask task = new DeleteTask(curPos);
						task.execute(new String[] {guid});
					}
				});
				// setOnClickListener marks a view clickable, so this call must come after it to
				// turn that back off.
				btn.setClickable(false);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return row;
		}
		@Override
		public JSONObject getItem(int position) {
			return mObjects.get(position);
		}
	}
	/**
	 * Deletes one share on the server by its ShareGuid; position is the showList row bound when
	 * the button listener was made.
	 */
	private class DeleteTask extends AsyncTask<String, Void, String> {
		private Dialog dialog;
		private int position;
		public DeleteTask(int position) {
			this.position = position;
		}
		@Override
		protected void onPreExecute() {
			// A blocking dialog is shown for the length of the request.
			dialog = TelvanixDialog.createDialog(getActivity(), "Deleting");
			dialog.show();
		}
		@Override
		protected String doInBackground(String... params) {
			String data = null;
			try {
				// Network and JSON failures are logged and leave data null.
				data = TelvanixWebService.deleteShare(params[0]);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return data;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (dialog.isShowing()) dialog.cancel();
			// A null reply means the request failed and shows the no-network message; "OK" is
			// success; any other reply is shown as the message text.
			if (result == null) TelvanixDialog.showMsgDialog(getActivity(), Messages.noNetworkMessage);
			else if (result.equals("OK")) {
				TelvanixDialog.showMsgDialog(getActivity(),
						getResources().getString(R.string.message_delete_success), 
						new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// The lists change only after the success dialog is cancelled. The item is
						// looked up before each removal, and removing it from fullList does not
						// shift showList, so both calls take the same object out.
						fullList.remove(adapter.getItem(position));
						showList.remove(adapter.getItem(position));
						adapter.notifyDataSetChanged();
						touchListener.reset();
					}
				});
			}
			else {
				TelvanixDialog.showMsgDialog(getActivity(), result);
			}
		}
	}
	@SuppressLint("SimpleDateFormat")
	private class LoadListTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Full-screen bar on a first load, small bar over the list when a cache is already
			// shown.
			setLoading(true);
		}
		@Override
		protected String doInBackground(Void... params) {
			String data = null;
			try {
				// Failures are logged and give a null result, which onPostExecute reports as no
				// network.
				data = TelvanixWebService.getSharedDoc();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return data;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			setLoading(false);
			if (result == null) {
				TelvanixUtils.showToastDefault(getActivity(), Messages.noNetworkMessage, Toast.LENGTH_LONG);
			}
			else if (result.startsWith("Error")) {
				TelvanixUtils.showToastDefault(getActivity(), result, Toast.LENGTH_LONG);
			} else {
				try {
					// The reply is a JSON object whose "Shares" array holds the shares; an empty
					// array shows a no-documents toast and leaves both lists unchanged.
					JSONArray arr = new JSONObject(result).getJSONArray("Shares");
					if (arr.length() == 0) {
						TelvanixUtils.showToastDefault(getActivity(), getResources().getString(R.string.message_statistics_no_document), Toast.LENGTH_LONG);
					} else {
						UpdateListTask updateListTask = new UpdateListTask();
						updateListTask.execute(arr);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Filters, sorts and caches a fetched share array in the background, then refreshes the view
	 * on the UI thread.
	 */
	private class UpdateListTask extends AsyncTask<JSONArray, Void, Void> {
		@Override
		protected void onPreExecute() {
			// The bar is shown again because LoadListTask hid it before starting this task.
			setLoading(true);
		}

		@Override
		protected Void doInBackground(JSONArray... params) {
			JSONArray arr = params[0];
			ArrayList<JSONObject> filtered = new ArrayList<JSONObject>();
			for (int i = 0; i < arr.length(); i++) {
				try {
					JSONObject o = arr.getJSONObject(i);
					// Only "Deleted" shares are dropped; others, such as "Killed", stay and are
					// marked in the row.
					if (!o.getString("ShareStatus").equals("Deleted")) 
						filtered.add(o);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			Collections.sort(filtered, new DateComparator());
			// fullList is replaced by a new sorted list; showList is untouched until onPostExecute
			// rebuilds it.
			fullList = filtered;
			// Re-packs the sorted shares so the cached JSON already comes out newest first when
			// loadFullListFromCache reads it.
			arr = new JSONArray();
			int i = 0;
			for (JSONObject o : filtered) {
				try {
					arr.put(i++, o);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Cached under the current user's email, the same key onResume reads from.
			TelvanixCache.cacheTrackList(TelvanixWebService.getCurEmail(), arr.toString());
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			setLoading(false);
			// showList is rebuilt from the whole new fullList, and the search text is not applied
			// again.
			initShowList();
		}

	}
}
