/*
 * Shows the signed-in user's received shares as a searchable list and opens a chosen one in
 * ViewerActivity. On resume it fills the list from the per-email cache until that has worked once.
 * It then checks the device clock against NTP servers through CheckTime. Only a clock within range
 * lets LoadListTask fetch the list from the server, after which UpdateListTask sorts and caches it
 * and initShowList filters it for display. fullList and showList hold the same JSONObject
 * instances, so TimeLeft values the adapter writes into an item are seen by the click and open
 * paths, and timeDifference corrects every elapsed-time calculation.
 */
package com.telvanix.android;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvanix.android.auth.Messages;
import com.telvanix.android.utils.TelvanixCache;
import com.telvanix.android.utils.TelvanixDialog;
import com.telvanix.android.utils.TelvanixWebService;
import com.telvanix.android.utils.Logger;
import com.telvanix.android.utils.TelvanixUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.NtpV3Packet;
import org.apache.commons.net.ntp.TimeInfo;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "SimpleDateFormat", "InflateParams" })
public class ReceiveFragment extends Fragment implements TextWatcher, AdapterView.OnItemClickListener{
	private ListView list;
		
	private EditText searchBox;
	private View searchClear;
	private View searchLayout;
	
	private View fullLoadingBar;
	private View cachedLoadingBar;

	// Set once cached data has been loaded; setLoading uses it to choose between the full-screen
	// bar with the list hidden and the small bar over a visible list, and onResume stops reading
	// the cache once it is true.
	private boolean cacheLoaded;
	
	// Kept in fields so onDetach can cancel whichever tasks are still running.
	private LoadListTask loadTask;
	private CheckTime checkTimeTask;
	private UpdateListTask updateTask;
	private OpenViewerTask openTask;

	private LayoutInflater inf;
	private ReceiveAdapter adapter;
	private ArrayList<JSONObject> fullList; //All shares without filtering
	private ArrayList<JSONObject> showList; //Filtered list to show
	
	private int serverIndex;
	private Date time;
	// Device time minus NTP server time in milliseconds, positive when the device is ahead;
	// subtracted from the current time wherever elapsed time since first view is computed, and 0
	// until a CheckTime succeeds.
	private long timeDifference;
	
	private String guid;
	// Time left for the last clicked item, -1 when it never destructs; set on click and by
	// updateLastViewedItem, and shown by getView on the lastViewedPosition row.
	private int remainingTime;
	private int destructTime;
	private String fileName;
	
	// Index into showList through the adapter; -1 until a row is clicked, so no row gets the
	// override in getView before then.
	private int lastViewedPosition = -1;
	
	// Used on the UI thread by getView, isActive and updateLastViewedItem; millisFormat parses
	// ViewFirstTime and ShareTime, and secondsFormat is the fallback for ShareTime values without
	// fractional seconds.
	private SimpleDateFormat millisFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ"), 
							 secondsFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept so the adapter can inflate rows later.
		inf = inflater;
		View v = inf.inflate(R.layout.fragment_receive_home, null);
		
		list = (ListView) v.findViewById(R.id.receive_home_list);
		searchBox = (EditText) v.findViewById(R.id.receive_home_searchbox);
		searchClear = v.findViewById(R.id.receive_home_search_clear);
		searchLayout = v.findViewById(R.id.receive_home_search_layout);
		fullLoadingBar = v.findViewById(R.id.receive_home_loading_full);
		cachedLoadingBar = v.findViewById(R.id.receive_home_loading_cached);
		
		searchBox.addTextChangedListener(this);
		
		searchClear.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				searchBox.setText("");
			}			
		});
		
		// The adapter keeps a reference to showList itself, so this list is created before the
		// adapter and afterwards only cleared and refilled, never reassigned.
		showList = new ArrayList<JSONObject>();
		fullList = new ArrayList<JSONObject>();
		
		adapter = new ReceiveAdapter(getActivity(), showList);
		
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
				
		// NTP attempts start at the first entry of Messages.timeServers; onResume does not reset
		// this, so a later resume continues from whichever server was tried last.
		serverIndex = 0;
		
		return v;
	}

	@Override
	public void onResume() {
		// With a passcode set but not yet verified nothing loads; the list stays as it was until a
		// resume after verification.
		if(!Messages.passcodeVerified && Messages.passcodeSet) {
			super.onResume();
			return;
		}
		
		// Runs until a cache entry has been loaded once; loading is shown and cleared around the
		// synchronous parse.
		if(!cacheLoaded){
			if(TelvanixCache.getCachedReceiveList(TelvanixWebService.getCurEmail())!=null){
				String cachedList = TelvanixCache.getCachedReceiveList(TelvanixWebService.getCurEmail());
				setLoading(true);
				try {
					loadFullListFromCache(new JSONArray(cachedList));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				setLoading(false);
			}
		}

		// Each resume past the passcode gate starts a new clock check, which leads to a fresh
		// server load when the clock passes.
		checkTimeTask = new CheckTime();
		checkTimeTask.execute(serverIndex);
		super.onResume();
	}
	
	//Loads the cached received items into the full list and refreshes the shown list
	private void loadFullListFromCache(JSONArray receives){
		// Entries that fail getJSONObject are logged and skipped while the rest are kept.
		fullList.clear();
		
		for(int i=0; i<receives.length(); i++){
			try{
				fullList.add(receives.getJSONObject(i));
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
		
		if(!fullList.isEmpty()){
			try {
				Logger.logDebug(fullList.get(0).getString("DocumentPath"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Set even when the cached array is empty, so later loads show the small bar over the list
		// instead of the full-screen one.
		cacheLoaded = true;
		
		initShowList();

	}
	
	private void initShowList(){
		// Ignores the search box text; an item whose fields fail to read or parse is left out of
		// the shown list.
		showList.clear();
		
		for(JSONObject receive : fullList){
			try {
				//Decides whether to show inactive items
				if(Messages.showInactive || isActive(receive)){
					showList.add(receive);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		adapter.notifyDataSetChanged();
	}
	
	//Returns if a received item is active. An item is inactive if it is killed, expired or destructed
	private boolean isActive(JSONObject receive) throws JSONException, ParseException{
		
		//Killed items are never active
		if(receive.getString("ShareStatus").equals("Killed")){
			return false;
		}
		
		//Cannot be expired if non-destructible
		if(receive.getInt("DestructSeconds")==-1){
			return true;
		}
		
		//Cannot be expired if document is not yet opened
		if(!(receive.getInt("ViewCount")==0||receive.getString("ViewFirstTime").equalsIgnoreCase("0001-01-01 08:00:00+08:00"))){
			Date firstView = millisFormat.parse(receive.getString("ViewFirstTime"));
			Date now = new Date();
			
			// Example: with DestructSeconds 600 and a first view 700 s ago by the corrected clock,
			// longTimePassed is 700000, which reaches 600000, so the item is inactive.
			long longTimePassed = now.getTime() - timeDifference - firstView.getTime();
			long timePassed = TelvanixUtils.divideRounded(longTimePassed);
			long timeLeft = receive.getLong("DestructSeconds") - timePassed;
			
			if(!(longTimePassed>=receive.getLong("DestructSeconds")*1000||timeLeft<=0)){
				return true;
			}
			
		}else{
			return true;
		}

		return false;
	}
	
	@Override 
	public void onDetach(){
		// A cancelled AsyncTask runs onCancelled instead of onPostExecute, so none of these
		// callbacks reach the detached fragment's views or activity.
		if(checkTimeTask != null) checkTimeTask.cancel(true);
		if(loadTask!=null) loadTask.cancel(true);
		if(updateTask!=null) updateTask.cancel(true);
		if(openTask!=null) openTask.cancel(true);
		super.onDetach();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v,
			int position, long id) {
		Logger.logDebug(adapter.getItem(position).toString());
		
		// getView disables rows for destructed, killed or expired items, so clicks on them stop
		// here.
		if(!v.isEnabled()){
			Logger.logDebug("Disabled");
			return;
		}
	
		JSONObject file = adapter.getItem(position);
		try {
			// OpenViewerTask reads these fields when it builds the viewer intent, so they are set
			// before it runs; TimeLeft is the value getView last wrote into the item.
			destructTime = file.getInt("DestructSeconds");
			if(destructTime==-1){
				remainingTime = -1;
			}else{
			remainingTime = file.getInt("TimeLeft");
			}
			Logger.logDebug(""+remainingTime);
			guid = file.getString("ShareGuid");
			String filePath = file.getString("DocumentPath").trim();
			// Keeps the part after the last slash, e.g. "docs/report.pdf" gives "report.pdf"; with
			// no slash lastIndexOf returns -1 and the whole path is kept.
			fileName = filePath.substring(filePath.lastIndexOf("/")+1);
			lastViewedPosition = position;
			openTask = new OpenViewerTask();
			openTask.execute(guid);
		} catch (JSONException e) {
			e.printStackTrace();
		}	
	}
	
	// Stores the new time left on the last clicked row. If that item had no views yet, its
	// matching entry in fullList gets a back-dated first-view time and ViewCount 1, and all of
	// fullList is written back to the cache so a later cache load shows it counting down. Requires
	// lastViewedPosition to name a valid row.
	public void updateLastViewedItem(int timeLeft){
		remainingTime = timeLeft;
		JSONObject file = adapter.getItem(lastViewedPosition);
		file.remove("TimeLeft");
		try {
			guid = file.getString("ShareGuid");
			file.put("TimeLeft", remainingTime);
			if(file.getInt("ViewCount")==0){
				JSONArray cache = new JSONArray();
				for(JSONObject receive : fullList){
					if(receive.getString("ShareGuid").equals(guid)){
						int destructSeconds = receive.getInt("DestructSeconds");
						Date now = new Date();
						// Back-dates the first view so the corrected elapsed time equals
						// DestructSeconds minus the seconds left. For example, destructSeconds=600,
						// remainingTime=540 and timeDifference 0 put the first view 60 s before
						// now.
						now.setTime(now.getTime() - timeDifference - (destructSeconds-remainingTime)*1000);
						
						receive.remove("ViewFirstTime");
						receive.remove("ViewCount");
						receive.put("ViewFirstTime", millisFormat.format(now));
						receive.put("ViewCount", 1);
						Logger.logDebug(millisFormat.format(now));
					}
					// Every fullList entry is copied in order, changed or not, so the cache keeps
					// the whole sorted list.
					cache.put(cache.length(),receive);
				}
				TelvanixCache.cacheReceiveList(TelvanixWebService.getCurEmail(), cache.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	// Measures the device clock against NTP, trying Messages.timeServers in order. A null result
	// means the server was unreachable and the next one is tried. False means the clock is off, so
	// no list load happens. True starts LoadListTask.
	private class CheckTime extends AsyncTask<Integer, Void, Boolean>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows a loading indicator for the duration of the check.
			setLoading(true);
		}
		
		@Override
		protected Boolean doInBackground(Integer... params) {
			try {
				NTPUDPClient timeClient = new NTPUDPClient();
				// Waits at most 2000 ms for a reply; a timeout goes through the IOException path
				// and returns null.
				timeClient.setDefaultTimeout(2000);
				
				// Reads the serverIndex field; the value passed to execute is not used.
				final InetAddress inetAddress = InetAddress.getByName(Messages.timeServers[serverIndex]);
				final TimeInfo timeInfo = timeClient.getTime(inetAddress);
				NtpV3Packet message = timeInfo.getMessage();
				long serverTime = message.getTransmitTimeStamp().getTime();
	 			time = new Date(serverTime);
	 			
	 			Date now = new Date();
	 			
	 			timeDifference = now.getTime() - time.getTime();
	 			
	 			Logger.logDebug(""+timeDifference);
	 			
	 			// Above this threshold the user is told the clock is wrong and false is returned,
	 			// so the server list is not fetched.
	 			if(TelvanixUtils.divideRounded(timeDifference)>10){
	 				getActivity().runOnUiThread(new Runnable(){
						@Override
						public void run() {
							TelvanixUtils.showToastDefault(getActivity(),getResources().getString(R.string.message_error_incorrect_time),Toast.LENGTH_LONG);				
						}
					});
	 				
	 				return false;
	 			}
	 			
	 			return true;
	 			
			} catch (UnknownHostException e){
				Logger.logDebug("Receive tab: UnknownHostException.");
				e.printStackTrace();
			} catch (IOException e) {
				Logger.logDebug("Receive tab: IOException.");
				e.printStackTrace();
			}
			
			return null;			
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			
			if(result==null){
				// After the last server fails the user is told the time could not be verified and
				// loading is cleared; serverIndex is left at the last index.
				if(serverIndex == Messages.timeServers.length-1){
					TelvanixUtils.showToastDefault(getActivity(),getResources().getString(R.string.message_error_verify_time),Toast.LENGTH_LONG);
					setLoading(false);
				}else{
					cancel(true);
					checkTimeTask = new CheckTime();
					// The pre-increment moves serverIndex before the new task reads it, so the task
					// and the field name the same server.
					checkTimeTask.execute(++serverIndex);
				}
			}else{
				// A false result ends here without a server load, leaving whatever the cache
				// supplied.
				if(result){
					loadTask = new LoadListTask();
					loadTask.execute();
				}
				super.onPostExecute(result);
			}
		}		
	}
	
	private class LoadListTask extends AsyncTask<Void, Void, String>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setLoading(true);
		}
		
		@Override
		protected String doInBackground(Void... params) {
			try{
				// Returns the raw response text; every caught exception becomes null, which
				// onPostExecute reports as no network.
				return TelvanixWebService.getReceivedDoc();
				
			}catch(MalformedURLException e){
				e.printStackTrace();
			}catch(IOException e){
				e.printStackTrace();
			}catch(JSONException e){
				e.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			
			setLoading(false);
			
			if(response==null){
				Logger.logDebug("null response");
				TelvanixUtils.showToastDefault(getActivity(),Messages.noNetworkMessage,Toast.LENGTH_LONG);
				
				return;
			}
			
			// The specific no-records message must be tested before the general "Error" prefix, or
			// it would appear as a raw error dialog.
			if(response.startsWith("Error: No receive records found")){
				TelvanixUtils.showToastDefault(getActivity(),getResources().getString(R.string.message_receive_no_document),Toast.LENGTH_LONG);
				
				return;
			}
			
			if(response.startsWith("Error")){
				TelvanixDialog.showMsgDialog(getActivity(), response);
				
				return;
			}
			
			try{
				// Expects an object holding a Receives array; a JSONException here is only logged
				// and the list is left as it was.
				JSONArray receives = new JSONObject(response).getJSONArray("Receives");
				
				if(receives.length()==0){
					TelvanixUtils.showToastDefault(getActivity(),getResources().getString(R.string.message_receive_no_document),Toast.LENGTH_LONG);
				}else{
					// Sorting and caching run off the UI thread; the cast that follows requires
					// the hosting activity to be a UserActivity, which gets the raw response to
					// update its receive count.
					updateTask = new UpdateListTask();
					updateTask.execute(receives);
					
					((UserActivity)getActivity()).updateReceiveCount(response);
				}
				
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
	}
	
	// Drops shares whose ShareStatus is Deleted, sorts the rest newest first, replaces fullList
	// and writes the sorted array to the per-email cache on a worker thread, then rebuilds
	// showList on the UI thread. Items that fail to read are skipped.
	private class UpdateListTask extends AsyncTask<JSONArray, Void, Void> {
		@Override
		protected void onPreExecute() {
			setLoading(true);
		}
		@Override
		protected Void doInBackground(JSONArray... params) {
			JSONArray receives = params[0];

			ArrayList<JSONObject> sorted = new ArrayList<JSONObject>();
			JSONObject receive;
			for(int i=0; i<receives.length(); i++){
				try {
					receive = receives.getJSONObject(i);
					if(!receive.getString("ShareStatus").equals("Deleted")){
						sorted.add(receive);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			Collections.sort(sorted, new DateComparator());
			
			// fullList is reassigned rather than changed in place; showList keeps the old objects
			// until onPostExecute calls initShowList.
			fullList = sorted;
			
			receives = new JSONArray();
			int i = 0;
			
			for(JSONObject sortedReceive : sorted){
				try {
					receives.put(i++, sortedReceive);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			TelvanixCache.cacheReceiveList(TelvanixWebService.getCurEmail(), receives.toString());
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void v){
			setLoading(false);
			
			initShowList();
		}
		
	}
	
	// Fetches file info for a share GUID behind a progress dialog, then opens ViewerActivity only
	// when the document is rendered, has pages and passes checkReceiveInfo. It relies on guid,
	// fileName, remainingTime and destructTime set by onItemClick.
	private class OpenViewerTask extends AsyncTask<String, Void, String>{
		
		Dialog openingDialog;
		
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			
    		openingDialog = TelvanixDialog.createDialog(getActivity(), null);
    		openingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			try{
				return TelvanixWebService.getFileInfo(params[0]);
			}catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e){
				e.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			
			// Closed before any result handling so the dialog never stays up, whatever the
			// outcome.
			openingDialog.cancel();
			
			try{
				if(response==null){
					TelvanixDialog.showMsgDialog(getActivity(), Messages.noNetworkMessage);
					
					return;
				}
				
				if(response.startsWith("Error")){
					TelvanixDialog.showMsgDialog(getActivity(), response);
					
					return;
				}
				Logger.logDebug(response);
				// getJSONObject throws when the key is missing, so a response without FileInfo
				// goes to the JSONException handler.
				JSONObject fileInfo = new JSONObject(response).getJSONObject("FileInfo");
				
				if(fileInfo!=null){
					if(!(fileInfo.getString("RenderStatus").equals("Rendered"))){
						TelvanixDialog.showMsgDialog(getActivity(), String.format(getResources().getString(R.string.message_open_error_doc_not_ready), fileInfo.getString("RenderStatus")));
						
						return;
					}
					
					// With zero pages neither a dialog nor the viewer is shown.
					if(fileInfo.getInt("PageCount")>0){
						// The response is parsed a second time to read its ReceiveInfo object.
						JSONObject info = new JSONObject(response).getJSONObject("ReceiveInfo");
						
						if(checkReceiveInfo(info)){
							Intent intent = new Intent(getActivity(), ViewerActivity.class);
							
							intent.putExtra("GUID", guid);
							intent.putExtra("PAGE COUNT", fileInfo.getInt("PageCount"));
							intent.putExtra("FILE NAME", fileName);
							intent.putExtra("TIME LEFT", remainingTime);

							intent.putExtra("FROM URL", false);
							intent.putExtra("TIME FULL", destructTime);						
							
							// Started through the activity, so the result for request code 5 is
							// delivered to the activity's onActivityResult.
							getActivity().startActivityForResult(intent, 5);
						}
						
						return;
					}
				}
			}catch(JSONException e){
				e.printStackTrace();
				
				// Any JSON failure, including a missing FileInfo or ReceiveInfo, ends here; a
				// response containing "File not found" gets the not-found message, anything else a
				// general message followed by the raw response.
				if(response.contains("File not found")){
					TelvanixDialog.showMsgDialog(getActivity(), getResources().getString(R.string.message_open_error_doc_not_found));
				}else{
					TelvanixDialog.showMsgDialog(getActivity(), getResources().getString(R.string.message_open_error_general)+ " "+response);
				}
			}catch(Resources.NotFoundException e){
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Copies the server's ReceiveInfo into the clicked row first, so the list shows the new
		 * state even when opening is refused. Deleted or killed shares are refused. Viewed shares
		 * are refused when destructed, or when timed and their TimeLeft, as last written by
		 * getView, is zero or less. Unviewed shares pass.
		 */
		private boolean checkReceiveInfo(JSONObject info) throws Resources.NotFoundException, JSONException, ParseException{
			boolean ok = true;
			
			//Refresh the viewed item with the latest status from the server
			updateLastViewedItemInfo(info);
			
			String status = info.getString("ShareStatus");
			
			if(status.equals("Deleted") || status.equals("Killed")){
				TelvanixDialog.showMsgDialog(getActivity(), getResources().getString(R.string.message_customurl_disabled));
				
				ok = false;
				
				return ok;
			}
			
			if(info.getInt("ViewCount")!=0){
				if(info.getBoolean("IsDestructed")){
					TelvanixDialog.showMsgDialog(getActivity(), getResources().getString(R.string.message_customurl_destructed));
					
					ok = false;
				}else if (info.getLong("DestructSeconds") != -1){
					if(adapter.getItem(lastViewedPosition).getInt("TimeLeft")<=0){

						TelvanixDialog.showMsgDialog(getActivity(), getResources().getString(R.string.message_customurl_destructed));
						
						ok = false;
					}
				}
			}
			
			return ok;
		}
	}
	
	// Covers three states: a first load with no cache hides the search bar and list behind the
	// full-screen bar, a reload over cached data keeps them visible under the small bar, and not
	// loading hides both bars.
	private void setLoading(boolean loading){
		if(loading && !cacheLoaded){
			fullLoadingBar.setVisibility(View.VISIBLE);
			cachedLoadingBar.setVisibility(View.GONE);
			
			searchLayout.setVisibility(View.GONE);
			list.setVisibility(View.GONE);
		}else if(loading && cacheLoaded){
			fullLoadingBar.setVisibility(View.GONE);
			cachedLoadingBar.setVisibility(View.VISIBLE);
			
			searchLayout.setVisibility(View.VISIBLE);
			list.setVisibility(View.VISIBLE);
		}else{
			fullLoadingBar.setVisibility(View.GONE);
			cachedLoadingBar.setVisibility(View.GONE);
			
			searchLayout.setVisibility(View.VISIBLE);
			list.setVisibility(View.VISIBLE);
		}
	}
	
	// Copies the server's status, IsDestructed, ViewCount and ViewFirstTime into the clicked item
	// for getView to use. A deleted share is removed from fullList only, with its ShareStatus left
	// unchanged; showList keeps it until initShowList or a search rebuilds it.
	private void updateLastViewedItemInfo(JSONObject info) throws JSONException{
		String status = info.getString("ShareStatus");
		JSONObject item = adapter.getItem(lastViewedPosition);
		
		if(status.equalsIgnoreCase("Deleted")){
			fullList.remove(item);
		}else{
			item.put("ShareStatus", status);
		}
		
		item.put("IsDestructed", info.get("IsDestructed"));
		item.put("ViewCount", info.get("ViewCount"));
		item.put("ViewFirstTime", info.get("ViewFirstTime"));
		
		adapter.notifyDataSetChanged();
	}
	
	// Nothing goes into ArrayAdapter's own storage; getCount and getItem read the list passed in,
	// which is showList, so its changes appear after notifyDataSetChanged.
	private class ReceiveAdapter extends ArrayAdapter<JSONObject>{
		private List<JSONObject> mObjects;
		
		public ReceiveAdapter(Context context, List<JSONObject> objects){
			super(context, R.layout.list_receive_item_layout, android.R.id.text1);
			
			mObjects = objects;
		}
		
		@Override
		public int getCount() {
			return mObjects.size();
		}

		@Override
		public boolean isEnabled(int pos){
			// The enabled state is found by building the row, since getView decides it from the
			// item's status and time left.
			return getView(pos, null, null).isEnabled();
		}
		
		@Override
		public JSONObject getItem(int position) {
			return mObjects.get(position);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			View row;
			// Recycled rows arrive with the previous item's visibility, colours and enabled state,
			// which is why every one of these is reset below before the status branches.
			if (convertView == null) {
				row = inf.inflate(R.layout.list_receive_item_layout, parent, false);
			}else {
				row = convertView;
			}
			
			try{
				ImageView img = (ImageView)row.findViewById(R.id.receive_item_image);
				TextView senderNameText = (TextView)row.findViewById(R.id.receive_item_sender_name);
				TextView fileNameText = (TextView)row.findViewById(R.id.receive_item_file_name);
				TextView remainingTimeText = (TextView)row.findViewById(R.id.receive_item_remainingTime);
				TextView statusText = (TextView)row.findViewById(R.id.receive_item_status);
				TextView shareTimeText = (TextView)row.findViewById(R.id.receive_item_shareTime);
				
				View arrow = row.findViewById(R.id.receive_item_arrow);
				
				JSONObject receive = mObjects.get(position);
				
				String shareFileName = receive.getString("DocumentPath");
				shareFileName = shareFileName.substring(shareFileName.lastIndexOf("/")+1);
				
				String senderLast = receive.getString("SenderLastName");
				String senderFirst = receive.getString("SenderFirstName");
				
				senderNameText.setText(senderFirst+" "+senderLast);
				fileNameText.setText(shareFileName);
				
				Date shareDate;
				
				// ShareTime may come with or without milliseconds, so millisFormat is tried first and secondsFormat
				// second.
				try{
					shareDate = millisFormat.parse(receive.getString("ShareTime"));
				}catch(ParseException e){
					shareDate = secondsFormat.parse(receive.getString("ShareTime"));
				}
				
				Date now = new Date();
				
				String shareTime;
				SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
				
				// Shares from today show a clock time such as 03:45 PM, older ones the date as
				// dd/MM/yyyy.
				if(formatter.format(now).equals(formatter.format(shareDate))){
					formatter = new SimpleDateFormat("hh:mm aa");
					shareTime = formatter.format(shareDate);
				}else{
					shareTime = formatter.format(shareDate);
				}
				
				shareTimeText.setText(shareTime);
				
				img.setVisibility(View.INVISIBLE);
				remainingTimeText.setVisibility(View.VISIBLE);
				
				statusText.setVisibility(View.GONE);
				
				fileNameText.setTextColor(getResources().getColor(R.color.text_color));
				senderNameText.setTextColor(getResources().getColor(R.color.text_color));
				shareTimeText.setTextColor(getResources().getColor(R.color.text_color));
				arrow.setVisibility(View.VISIBLE);
				row.setEnabled(true);
				
				// Status is decided in this order: destructed, killed, never-destructing, opened
				// with a running timer, and unopened.
				if(receive.getBoolean("IsDestructed")){
					remainingTimeText.setVisibility(View.GONE);
					statusText.setVisibility(View.VISIBLE);
					statusText.setText(getResources().getString(R.string.text_destructed));
					
					arrow.setVisibility(View.INVISIBLE);
					row.setEnabled(false);
				}else if(receive.getString("ShareStatus").equals("Killed")){
					remainingTimeText.setVisibility(View.GONE);
					statusText.setVisibility(View.VISIBLE);
					statusText.setText(getResources().getString(R.string.text_access_denied));
					
					arrow.setVisibility(View.INVISIBLE);
					row.setEnabled(false);
				}else if(receive.getInt("DestructSeconds")==-1){
					remainingTimeText.setText(getString(R.string.text_never));
					arrow.setVisibility(View.VISIBLE);
				}else if(!(receive.getInt("ViewCount")==0||receive.getString("ViewFirstTime").equalsIgnoreCase("0001-01-01 08:00:00+08:00"))){
					Date firstView = millisFormat.parse(receive.getString("ViewFirstTime"));
					Date now1 = new Date();
					
					long longTimePassed = now1.getTime() - timeDifference - firstView.getTime();
					long timePassed = TelvanixUtils.divideRounded(longTimePassed);
					long timeLeft = receive.getLong("DestructSeconds") - timePassed;
					
					// Example: DestructSeconds 600 with timePassed 540 gives timeLeft 60, stored
					// as TimeLeft; once elapsed time reaches 600 s TimeLeft becomes 0 and the row
					// turns destructed and disabled.
					if((longTimePassed>=receive.getLong("DestructSeconds")*1000)||timeLeft<=0){
						receive.put("TimeLeft", 0);
						timeLeft = 0;
					}else{
						// Caps TimeLeft at DestructSeconds, which a negative elapsed time would
						// otherwise exceed.
						if(timeLeft>receive.getLong("DestructSeconds")){
							receive.put("TimeLeft", receive.getLong("DestructSeconds"));
						}else{
							receive.put("TimeLeft", timeLeft);
						}
					}
					
					if(timeLeft>0){
						remainingTimeText.setText(getTimeText(timeLeft));
					}else{
						remainingTimeText.setVisibility(View.GONE);
						statusText.setVisibility(View.VISIBLE);
						statusText.setText(getResources().getString(R.string.text_destructed));
						
						arrow.setVisibility(View.INVISIBLE);
						row.setEnabled(false);
					}
				}else{
					// Unopened timed shares get the blue dot and their full duration as TimeLeft,
					// because the countdown starts at first view.
					int destructSeconds = receive.getInt("DestructSeconds");
					img.setVisibility(View.VISIBLE);
					img.setImageResource(R.drawable.blue_dot);
					
					receive.put("TimeLeft", destructSeconds);
					
					String durationText = TelvanixUtils.formatDuration(destructSeconds);
					// When formatDuration returns the never-expired text, the duration is written
					// with getTimeText instead.
					if(durationText.equals(getString(R.string.text_never_expired))){
						durationText = getTimeText(destructSeconds);
					}
					remainingTimeText.setText(durationText);
				}
				
				// The last opened row shows the time reported back from the viewer rather than the
				// computed value, unless the item never destructs.
				if(position == lastViewedPosition && remainingTime != -1){
					img.setVisibility(View.INVISIBLE);
					
					if(remainingTime>0){
						remainingTimeText.setText(getTimeText(remainingTime));
					}else{
						remainingTimeText.setVisibility(View.GONE);
						statusText.setVisibility(View.VISIBLE);
						statusText.setText(getString(R.string.text_destructed));
						statusText.setText(getResources().getString(R.string.text_destructed));
						
						row.setEnabled(false);
					}
				}
				
			}catch(JSONException e){
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			// Disabled rows are drawn at half opacity, and enabled rows are set back to full
			// because rows are reused.
			if(!row.isEnabled()){
				row.setAlpha(0.5f);
			}else{
				row.setAlpha(1);
			}
			
			return row;
		}
		
		//Time left is in seconds; exactly 30 days is shown as one month
		private String getTimeText(long timeLeft){
			String timeText = getResources().getString(R.string.text_1_month);

			String[] singular = getResources().getStringArray(R.array.singular_time);
			String[] plural = getResources().getStringArray(R.array.plural_time);

			// Every branch overwrites the initial text. Examples: 3000000 gives 34 days by integer
			// division, 2592000 gives one month, 90000 gives 1 day in the singular, 7200 gives 2
			// hours and 45 gives 45 seconds; array indexes 0 to 3 are used for days, hours,
			// minutes and seconds.
			if(timeLeft>2592000L){
				long days = timeLeft/86400L;
				timeText = days+" "+(days>1?plural[0]:singular[0]);
			}else if(timeLeft==2592000L){
				timeText = getResources().getString(R.string.text_1_month);
			}else if(timeLeft>=86400L){
				long days = timeLeft/86400L;
				timeText = days+" "+(days>1?plural[0]:singular[0]);
			}else if(timeLeft>=3600L){
				long hrs = timeLeft/3600L;
				timeText = hrs+" "+(hrs>1?plural[1]:singular[1]);
			}else if(timeLeft>=60L){
				long mins = timeLeft/60L;
				timeText = mins+" "+(mins>1?plural[2]:singular[2]);
			}else{
				long secs = timeLeft;
				timeText = secs+" "+(secs>1?plural[3]:singular[3]);
			}
			
			return timeText;
		}
	}

	@Override
	public void afterTextChanged(Editable s){		
	}

	@Override
	public void beforeTextChanged(CharSequence s, 
			int start, int count, int after){
	}

	@Override
	public void onTextChanged(final CharSequence s, int start, int before, int count) {
		// A share matches when its file name or "First Last" sender name contains the typed text,
		// ignoring case; Messages.showInactive is applied only by initShowList, so matches include
		// inactive shares. An empty box restores the initShowList view.
		if(s.toString().length()!=0){
			showList.clear();
			
			for(JSONObject receive: fullList){
				try{
					String shareFileName = receive.getString("DocumentPath");
					shareFileName = shareFileName.substring(shareFileName.lastIndexOf("/")+1);
					
					String senderName = receive.getString("SenderFirstName")+" "+receive.getString("SenderLastName");
					
					if(shareFileName.toLowerCase().contains(s.toString().toLowerCase())||senderName.toLowerCase().contains(s.toString().toLowerCase())){
						showList.add(receive);
					}
				}catch(JSONException e){
					e.printStackTrace();
				}
			}
			
			Logger.logDebug(showList.size()+" items.");
		}else{
			initShowList();
		}
		
		getActivity().runOnUiThread(new Runnable(){
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
			}		
		});		
	}
	
	//Orders items by share time, newest first
	private class DateComparator implements Comparator<JSONObject>{
		// Its own formatters: the sort runs on UpdateListTask's worker thread while the UI thread
		// parses with the fragment's, and SimpleDateFormat is not thread-safe.
		private SimpleDateFormat millisFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ"), 
								 secondsFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		@Override
		public int compare(JSONObject o1, JSONObject o2) {
			// The same object compares as 0 without parsing.
			int result = 0;
			
			if(o1!=o2){
				Date d1 = null;
				Date d2 = null;
				
				try {
					d1 = millisFormat.parse(o1.getString("ShareTime"));
				} catch (ParseException e) {
					e.printStackTrace();
					
					try {
						d1 = secondsFormat.parse(o1.getString("ShareTime"));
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
					e.printStackTrace();
					
					try {
						d2 = secondsFormat.parse(o2.getString("ShareTime"));
					} catch (ParseException e1) {

						e1.printStackTrace();
					} catch (JSONException e1) {
						
						e1.printStackTrace();
					}
					
				} catch (JSONException e) {

					e.printStackTrace();
				}
				
				// A later d1 returns -1 so newer shares sort first; equal dates give 0.
				if(d1.after(d2)) {
					result = -1;
				} else if(d1.before(d2)){
					result = 1;
				}
			}
			
			return result;
		}
		
	}
}
