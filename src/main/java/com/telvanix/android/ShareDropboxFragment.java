/*
 * Shows the contents of one Dropbox folder as a list and lets the user open subfolders or pick a
 * supported file to share. For the root folder the list is first filled from a per-user cached
 * JSON copy, and then replaced when a fresh metadata request finishes. Every list load goes
 * through curEntry into mFiles, which the adapter reads directly. Each list row may start its own
 * background thumbnail download, which fills a shared bitmap cache. Picking a file fetches a
 * Dropbox media link and passes it with the file's name and info to ShareEmailFragment. Folder
 * creation and upload each run as a background task and then start a new list load.
 */
package com.telvanix.android;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvanix.android.auth.Messages;
import com.telvanix.android.config.TrackingConfig;
import com.telvanix.android.popup.ActionItem;
import com.telvanix.android.popup.ActionPopup;
import com.telvanix.android.popup.OnActionListener;
import com.telvanix.android.utils.CustomDropboxEntry;
import com.telvanix.android.utils.TelvanixCache;
import com.telvanix.android.utils.TelvanixDialog;
import com.telvanix.android.utils.TelvanixWebService;
import com.telvanix.android.utils.DropboxHelper;
import com.telvanix.android.utils.Logger;
import com.telvanix.android.utils.NetworkMonitor;
import com.telvanix.android.utils.TelvanixUtils;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.RESTUtility;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.Session;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each folder level is its own instance of this fragment, and the folder path comes in the
 * "curDir" argument.
 */
public class ShareDropboxFragment extends Fragment implements AdapterView.OnItemClickListener{
	
	/**
	 * Ids passed to ActionItem so that a popup callback can tell the Email choice apart from the
	 * Copy Link choice.
	 */
	private final int ACTION_EMAIL = 1;
	private final int ACTION_COPY = 2;
	
	private ListView list;
	private DropboxListAdapter adapter;
	/**
	 * Holds the latest parsed folder metadata, taken from the cache or from LoadListTask;
	 * refreshFilesList copies its contents into mFiles.
	 */
	private CustomDropboxEntry curEntry;
	/**
	 * This is the same list object the adapter reads, so it is cleared and refilled in place and
	 * never replaced.
	 */
	private ArrayList<CustomDropboxEntry> mFiles;
	
	private LayoutInflater inf;
	private View fullLoadingBar, cachedLoadingBar;
	/**
	 * Becomes true once the root list has been shown from the cache; setLoading uses it to choose
	 * between the full-screen loading bar and the small one.
	 */
	private boolean cacheLoaded;
	
	/**
	 * "/" marks the root, which has no "Up One Level" row and is the only folder whose listing is
	 * cached.
	 */
	private String curDir;
	private DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
	
	/**
	 * Links a row's icon and spinner to the position the row was built for, so a finished
	 * thumbnail task can check that the row still shows that entry.
	 */
	private class ViewHolder {
		public View loading;
		public ImageView fileIcon;
		public int position;
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// When Dropbox is not linked, a blank view is returned and none of the fields below are
		// set up.
		if(!DropboxHelper.isLinked()){
			
			return new View(getActivity());
		}
		
		inf = inflater;
		// The argument must be present, because curDir is used with equals() right after this
		// without a null check.
		curDir = getArguments().getString("curDir");
		// create an empty adapter and add it to the list view
		mFiles = new ArrayList<CustomDropboxEntry>();
		adapter = new DropboxListAdapter(getActivity(), mFiles);
		
		
		View v = inflater.inflate(R.layout.fragment_share_dropbox, null);
		// A subfolder's title is the last path segment, so "/Photos/Trips" shows "Trips"; the root
		// shows the first string of share_server.
		if( !curDir.equals("/") )
			((TextView)v.findViewById(R.id.share_dropbox_title)).setText(curDir.substring(curDir.lastIndexOf('/') + 1));
		else
			((TextView)v.findViewById(R.id.share_dropbox_title)).setText( getResources().getStringArray(R.array.share_server)[0]);

		
		fullLoadingBar = v.findViewById(R.id.share_dropbox_loading_full);
		cachedLoadingBar = v.findViewById(R.id.share_dropbox_loading_cached);
		list = (ListView) v.findViewById(R.id.share_dropbox_list);
		list.setOnItemClickListener(this);
		list.setAdapter(adapter);
		
		// Only the root reads the cache first so that it appears at once; LoadListTask below still
		// runs and replaces that content.
		if(curDir.equals("/")){
			loadCachedList();
		}
		
		LoadListTask task = new LoadListTask();
		task.execute();
		
		return v;
	}
	
	/**
	 * The cache key is the current user's email; on a miss nothing changes and cacheLoaded stays
	 * false.
	 */
	private void loadCachedList() {
		
		String cachedList = TelvanixCache.getCachedDropboxList(TelvanixWebService.getCurEmail());
		if (cachedList != null) {
			curEntry = new CustomDropboxEntry(cachedList);
			refreshFilesList();
			cacheLoaded = true;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		
	}
	
	
	/**
	 * In a subfolder, row 0 is the "Up One Level" placeholder, so it goes back instead of opening
	 * an entry.
	 */
	public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

		// "Up One Level"
		if( position == 0 && !curDir.equals("/")){
			getActivity().onBackPressed();
		}
		else {
			// Name and info are read from the row's text views, so the share screen gets the info
			// text as displayed, meaning the formatted size and date.
			String name = ((TextView)view.findViewById(R.id.white_itemName)).getText().toString();
			String info = ((TextView)view.findViewById(R.id.white_itemInfo)).getText().toString();
			CustomDropboxEntry selected = (CustomDropboxEntry) parent.getAdapter().getItem(position);
			// Folders always open. A file opens only if its name has a dot and the text after the
			// last dot is supported: "report.pdf" checks "pdf", while "README" gets the
			// not-supported dialog.
			if(selected.isDir || (name.contains(".") && TelvanixUtils.isSupportedExtension(name.substring(name.lastIndexOf('.') + 1)))) {
			
				if(!selected.isDir) {
					GetDropboxLinkTask task = new GetDropboxLinkTask(name, info);
					task.execute(selected.path);
				}
				else {
					// Open the folder in a new fragment
					ShareDropboxFragment newFolderFragment = new ShareDropboxFragment();
					Bundle bundle = new Bundle();
					bundle.putString("curDir", selected.path);
					newFolderFragment.setArguments(bundle);
					((UserActivity)getActivity()).replaceFragment(newFolderFragment, true);
				}
			}
			else
				TelvanixDialog.showMsgDialog(getActivity(), getResources().getString(R.string.message_file_not_supported));
		}
	}

	/**
	 * The folder is created under curDir, and the list reloads only if creation succeeds.
	 */
	public void createNewFolder(String name) {
		
		NewFolderDropboxTask task = new NewFolderDropboxTask();
		task.execute(name);
	}
	
	/**
	 * The target folder is captured as curDir when this is called, and the file is stored at
	 * curDir + "/" + name.
	 */
	public void uploadNewFile(String name, byte[] data) {
		
		UploadToDropboxTask task = new UploadToDropboxTask(curDir, name);
		task.execute(data);
	}
	
	
	
	/**
	 * The Adapter(List) to connect with the results and display them on the screen
	 *
	 */
	private class DropboxListAdapter extends ArrayAdapter<CustomDropboxEntry>{
		
		/**
		 * Set to the fragment's mFiles, so getCount and getItem read the live list. The
		 * ArrayAdapter's own storage stays empty because no objects are passed to super.
		 */
		private List<CustomDropboxEntry> mObjects;
		
		public DropboxListAdapter(Context ctx, List<CustomDropboxEntry> objects){
			
			super(ctx, R.layout.list_item_white_layout, android.R.id.text1);
			this.mObjects = objects;
		}

		@Override
		public int getCount() {
			
			return mObjects.size();
		}

		/**
		 * Builds rows in four styles: the Up row, unsupported or extension-less files (disabled
		 * with a type icon), supported files (enabled, with a thumbnail or type icon), and
		 * folders.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			View row = convertView;
			if (row == null) {
				row = inf.inflate(R.layout.list_item_white_layout, parent, false);
			}

			ImageView img = (ImageView) row.findViewById(R.id.white_image);
			// The position is stored as the tag so that GetDropboxThumb can detect when the view
			// has been recycled for another entry.
			img.setTag(position);
			View loading = row.findViewById(R.id.white_loading);

			TextView itemName = (TextView) row.findViewById(R.id.white_itemName);
			ImageView arrow = (ImageView) row.findViewById(R.id.white_itemArrow);
			TextView itemInfo = (TextView) row.findViewById(R.id.white_itemInfo);
			ImageView btn = (ImageView) row.findViewById(R.id.white_itemButton);
			

			// The placeholder entry at index 0 in a subfolder is never read; only its position
			// marks it as the Up row.
			if (position == 0 && !curDir.equals("/")) {

				itemName.setText(getString(R.string.text_up_one_level));
				itemName.setTextColor(getResources().getColor(R.color.light_blue));

				img.setImageDrawable(getResources().getDrawable(R.drawable.up_arrow));
				img.setVisibility(View.VISIBLE);

				itemInfo.setVisibility(View.GONE);
				btn.setVisibility(View.GONE);
				arrow.setVisibility(View.GONE);
				loading.setVisibility(View.GONE);
				row.setEnabled(true);

				return row;
			}


			CustomDropboxEntry entry = mObjects.get(position);
			itemName.setText(entry.fileName());

			// for showing the info
			if (!entry.isDir) {
				// The modified string is parsed with the Dropbox REST date parser and shown as a
				// medium date, next to the size string as given.
				Date modifiedDate = RESTUtility.parseDate(entry.modified);

				String size = entry.size;
				itemInfo.setText(String.format(getResources().getString(R.string.text_dropbox_file_info), 
						size, dateFormat.format(modifiedDate)));
				itemInfo.setVisibility(View.VISIBLE);
				
				if(entry.fileName().contains(".")) {
					
					String fileExt = entry.fileName().substring(entry.fileName().lastIndexOf('.') + 1); 
					// Unsupported files are shown disabled, and isEnabled reads that state, so
					// these rows cannot be selected.
					if(!TelvanixUtils.isSupportedExtension(fileExt)) {
						
						row.setEnabled(false);
						itemName.setTextColor(Color.BLACK);
						arrow.setVisibility(View.GONE);
						btn.setVisibility(View.GONE);
						
						img.setImageDrawable(TelvanixUtils.getFileIcon(getActivity(), fileExt));
						img.setVisibility(View.VISIBLE);
						loading.setVisibility(View.GONE);
					}
					else {
						row.setEnabled(true);
						itemName.setTextColor(Color.BLACK);
						arrow.setVisibility(View.VISIBLE);
						btn.setVisibility(View.GONE);
						btn.setOnClickListener(new View.OnClickListener() {
							
							@SuppressWarnings("deprecation")
							@Override
							public void onClick(View v) {
								
								ActionPopup popup = new ActionPopup(getActivity(), 0);
								ActionItem emailItem = new ActionItem(ACTION_EMAIL, "Email", getActivity().getResources().getDrawable(R.drawable.mail_icon));
								ActionItem copyItem = new ActionItem(ACTION_COPY, "Copy Link", getActivity().getResources().getDrawable(R.drawable.link_icon));
								popup.addAction(emailItem);
								popup.addAction(copyItem);

								popup.setActionListener(new OnActionListener() {
									
									public void onActionSelected(ActionPopup source, int pos, int actionId) {
									}
								});
								popup.show(v);
							}
						});
						
						// A cached thumbnail is shown at once. Otherwise a spinner is shown and a
						// download runs on the thread pool executor, so several thumbnails can
						// load in parallel rather than one after another.
						if(entry.thumbExists) {

							if(TelvanixCache.getBitmap(entry.path) != null) {
								
								img.setImageBitmap(TelvanixCache.getBitmap(entry.path));
								loading.setVisibility(View.GONE);
								img.setVisibility(View.VISIBLE);	
							}
							else {
								loading.setVisibility(View.VISIBLE);
								img.setVisibility(View.GONE);
								ViewHolder holder = new ViewHolder();
								holder.loading = loading;
								holder.fileIcon = img;
								holder.position = position;
								GetDropboxThumb task = new GetDropboxThumb(position, holder);
								task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
										entry.path);
							}
						}
						else {
							
							img.setImageDrawable(TelvanixUtils.getFileIcon(getActivity(), fileExt));
							loading.setVisibility(View.GONE);
							img.setVisibility(View.VISIBLE);	
							
						}
					}
				}
				else {
					
					// A name without a dot gets the generic icon through a null extension and is
					// disabled like an unsupported file.
					row.setEnabled(false);
					itemName.setTextColor(Color.BLACK);
					arrow.setVisibility(View.GONE);
					btn.setVisibility(View.GONE);
					
					img.setImageDrawable(TelvanixUtils.getFileIcon(getActivity(), null));
					loading.setVisibility(View.GONE);
					img.setVisibility(View.VISIBLE);	
				}
			} else {
				
				// Folders are always enabled and show the folder icon and arrow, but no info line.
				itemInfo.setVisibility(View.GONE);
				row.setEnabled(true);
				itemName.setTextColor(Color.BLACK);
				arrow.setVisibility(View.VISIBLE);
				btn.setVisibility(View.GONE);
				
				img.setImageDrawable(getResources().getDrawable(R.drawable.ic_file_folder));
				loading.setVisibility(View.GONE);
				img.setVisibility(View.VISIBLE);
			}
			return row;
		}
		
		/**
		 * Builds a fresh row for the position and returns its enabled state, so selection follows
		 * exactly the same rules as getView. For an uncached thumbnail, that call also starts a
		 * thumbnail task.
		 */
		@Override
		public boolean isEnabled(int position) {
			
			return getView(position, null, null).isEnabled();
		}
		
		@Override
		public CustomDropboxEntry getItem(int position) {

			return mObjects.get(position);
		}
	};
	
	///Sorting files by type and name
	private class FileComparator implements Comparator<CustomDropboxEntry> {
		
		/**
		 * Folders sort before files, and entries of the same kind sort by name ignoring case: a
		 * "docs" folder comes first, then "a.txt", then "B.pdf".
		 */
		@Override
		public int compare(CustomDropboxEntry e1, CustomDropboxEntry e2) {

			if (e1 == e2) {
				return 0;
			}
			else if (e1.isDir && !e2.isDir) {
				return -1;
			} else if (!e1.isDir && e2.isDir) {
				return 1;
			} else {
				return e1.fileName().compareToIgnoreCase(e2.fileName());
			}
		}
	}
	
	/**
	 * The constructor shows a progress dialog, so it must run on the UI thread. The result string
	 * is null for a missing network, "Error" for any other Dropbox failure, and otherwise the link
	 * URL.
	 */
	private class GetDropboxLinkTask extends AsyncTask<String, Void, String>{
		
		private String path;
		private String name;
		private String info;

		private Dialog openingDialog;
		
		public GetDropboxLinkTask(String fileName, String fileInfo) {
			
			this.name = fileName;
			this.info = fileInfo;
			openingDialog = TelvanixDialog.createDialog(getActivity(), null); 
			openingDialog.show();
		}
		@Override
		protected String doInBackground(String... params) {
			
			// "Error" is the marker onPostExecute checks, so a URL is returned only when the media
			// call succeeds.
			String url = "Error";
			try {
				
				path = params[0];
				DropboxAPI.DropboxLink link = DropboxHelper.getDBApi().media(params[0], true);
				url = link.url;

			} catch (DropboxException e) {
				
				if (e.getCause() instanceof UnknownHostException) {
					Logger.logDebug("UnknownHostException");
					return null;
				}
				else {
					Logger.logDebug("DropboxException");
					e.printStackTrace();
				}
			}
			
			return url;
		}
		
		@Override
		protected void onPostExecute(String url) {
			
			// The dialog is closed before any outcome is handled, so it never stays open after the
			// task ends.
			openingDialog.cancel();	
			if (url == null) {
				TelvanixUtils.showToastDefault(getActivity(), Messages.noNetworkMessage, Toast.LENGTH_LONG);
			}
			else if(url.equalsIgnoreCase("Error")) {
				TelvanixUtils.showToastDefault(getActivity(), getResources().getString(R.string.message_dropbox_getlink_error), Toast.LENGTH_LONG);
			}
			else {
					
				try {
					
					// The tracking event is sent only when the Mixpanel instance exists, and a
					// JSON failure here does not stop the share screen from opening.
					JSONObject prop = new JSONObject();
					prop.put("Source", "Dropbox");
					if (TrackingConfig.mMixpanelAPI != null)
						TrackingConfig.mMixpanelAPI.track("Create Link", prop);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// The share screen gets the Dropbox path, the link, and the name and info taken
				// from the tapped row.
				ShareEmailFragment shareOptionsFragment= new ShareEmailFragment();	
				Bundle bundle = new Bundle();
				bundle.putString("filePath", path);
				bundle.putString("fileURL", url);
				bundle.putString("fileName", name);
				bundle.putString("fileInfo", info);
				shareOptionsFragment.setArguments(bundle);
	    		((UserActivity)getActivity()).replaceFragment(shareOptionsFragment, true);
			}
		}
	}
	
	/**
	 * Downloads one thumbnail, stores it in TelvanixCache under the entry path, and fills its row
	 * only if that row still shows the same entry.
	 */
	private class GetDropboxThumb extends AsyncTask<String, Void, Bitmap>{
		
		private ViewHolder holder;
		private String pathKey;
		private int position;
		
		public GetDropboxThumb(int position, ViewHolder holder) {
			
			this.holder = holder;		
			this.position = position;
		}
		@Override
		protected Bitmap doInBackground(String... params) {
			
			Bitmap bitmap = null;
			try {
				

				pathKey = params[0];
				// Requests a 64x64 JPEG icon. If decodeStream returns null, nothing is cached and
				// the row keeps its spinner.
				InputStream stream = DropboxHelper.getDBApi().getThumbnailStream(pathKey, DropboxAPI.ThumbSize.ICON_64x64, DropboxAPI.ThumbFormat.JPEG);
				bitmap = BitmapFactory.decodeStream(stream);
				stream.close();
			}
			catch (DropboxException e) {
				e.printStackTrace();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			
			return bitmap;
		}
		
		@Override
		protected void onPostExecute(Bitmap bitmap) {
	
			if(bitmap != null) {

				TelvanixCache.saveBitmap(pathKey, bitmap);
				// The cache is filled either way. The row is only updated while its view still
				// shows this position and is on screen, since a recycled view may show another entry.
				if(holder.fileIcon.getTag().equals(holder.position) && position >= list.getFirstVisiblePosition() && position <= list.getLastVisiblePosition()){
					holder.loading.setVisibility(View.GONE);
					holder.fileIcon.setVisibility(View.VISIBLE);
					holder.fileIcon.setImageBitmap(bitmap);	
				}
			}
		}
	}
	
	/**
	 * Returns the folder path this fragment lists, which is "/" for the root.
	 */
	protected String getCurDir() {
		
		return curDir;
	}
	
	/**
	 * Fetches curDir's metadata as a raw JSON string, which becomes both the parsed
	 * CustomDropboxEntry and, for the root, the cached copy.
	 */
	private class LoadListTask extends AsyncTask<Void, Void, CustomDropboxEntry> {
		
		@Override
		protected void onPreExecute() {
			
			setLoading(true);
		}
		
		@Override
		protected CustomDropboxEntry doInBackground(Void... args) {

			try {
				
				Session session = DropboxHelper.getDBApi().getSession();
				
				// Make the request to the list api
				int fileLimit = 0;
				String hash = null;
				String response = null;
				String[] params = new String[] {
						"file_limit", String.valueOf(fileLimit),
						"hash", hash,
						"list", String.valueOf(true), 
						"rev", null,
						"locale", session.getLocale().toString()};

				// curDir starts with "/", so it is appended directly after the access type.
				String urlPath = "/metadata/" + session.getAccessType() + curDir;
				HttpResponse resp = RESTUtility.streamRequest(
						RESTUtility.RequestMethod.GET, session.getAPIServer(), urlPath, DropboxAPI.VERSION, params, session).response;
				
				response = EntityUtils.toString(resp.getEntity());

				return new CustomDropboxEntry(response);

			} catch (DropboxException e) {

				if (e.getCause() instanceof UnknownHostException) {
					Logger.logDebug("UnknownHostException");
					// doInBackground runs off the UI thread, so the no-network toast is posted
					// through runOnUiThread.
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							TelvanixUtils.showToastDefault(getActivity(), Messages.noNetworkMessage, Toast.LENGTH_LONG);
						}
					});
				} else {
					Logger.logDebug("DropboxException");
					e.printStackTrace();
				}
			} catch (ParseException e) {
				
				e.printStackTrace();
			} catch (IOException e) {
				
				e.printStackTrace();
			}

			// Every failure returns null, and onPostExecute then only hides the loading bars,
			// keeping whatever list was shown before, cached or empty.
			return null;
		}
		
		@Override
		protected void onPostExecute(CustomDropboxEntry entry) {
			
			setLoading(false);
			if (entry != null) {
				// Only root listings are cached, under the same email key that loadCachedList
				// reads.
				if(curDir.equals("/"))
					TelvanixCache.cacheDropboxList(TelvanixWebService.getCurEmail(), entry.toJSONString());
				curEntry = entry;
				refreshFilesList();
			}
		}
	}
	
	/**
	 * With no cache, the full bar replaces the list. With a cache, a small bar shows over the
	 * visible list. When loading ends, only the list is shown.
	 */
	private void setLoading(boolean loading) {
		
		if (loading && !cacheLoaded) {
			fullLoadingBar.setVisibility(View.VISIBLE);
			cachedLoadingBar.setVisibility(View.GONE);
			list.setVisibility(View.GONE);
		}
		else if (loading && cacheLoaded) {
			fullLoadingBar.setVisibility(View.GONE);
			cachedLoadingBar.setVisibility(View.VISIBLE);
			list.setVisibility(View.VISIBLE);
		}
		else {
			fullLoadingBar.setVisibility(View.GONE);
			cachedLoadingBar.setVisibility(View.GONE);
			list.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Copies and sorts the entries, then adds the placeholder at index 0 after sorting so it stays
	 * first. A subfolder holding "b.txt" and a "Docs" folder becomes [Up, Docs, b.txt].
	 */
	private void refreshFilesList(){
		
		mFiles.clear();
		
		List<CustomDropboxEntry> files = curEntry.contents;
		// contents may be null or empty, which leaves only the placeholder in a subfolder or an
		// empty list at the root.
		if (files != null && files.size() > 0){
			
			for (CustomDropboxEntry file : files) {
				
				mFiles.add(file);
			}
			Collections.sort(mFiles, new FileComparator());
		}
		
		if(!curDir.equals("/")) {
			
			Logger.logDebug("not root");
			mFiles.add(0, new CustomDropboxEntry());
		}
		
		adapter.notifyDataSetChanged();
	}
	
	@Deprecated
	private class NewFolderDropboxTask extends AsyncTask<String, Void, DropboxAPI.Entry>{
		
		@Override
		protected void onPreExecute() {
			
			
		}
		@Override
		protected DropboxAPI.Entry doInBackground(String... params) {
			
			DropboxAPI.Entry entry = null;
			try {
				
				// The folder path is curDir, a slash, and the given name; a null entry marks
				// failure.
				entry = DropboxHelper.getDBApi().createFolder(curDir + "/" + params[0]);
			} catch (DropboxException e) {
		
				e.printStackTrace();
			}
			
			return entry;
		}
		
		@Override
		protected void onPostExecute(DropboxAPI.Entry entry) {
			
			// On success the list reloads to show the new folder; on failure a dialog is shown and
			// the list is left as it is.
			if(entry != null) {
				// Reload It
				LoadListTask task = new LoadListTask();
				task.execute();
			}
			else {
				TelvanixDialog.showMsgDialog(getActivity(), "Cannot create new folder. Please try again.");
			}
		}
	}
	
	@Deprecated
	private class UploadToDropboxTask extends AsyncTask<byte[], Void, Object>{
		
		private String originalName;
		private String path;
		private Dialog dialog;
		
		public UploadToDropboxTask(String uploadPath, String name) {
			
			originalName = name;
			path = uploadPath;
		}
		@Override
		protected void onPreExecute() {
			
			// The list is disabled while the upload runs so no other entry can be opened, and
			// onPostExecute enables it again.
			dialog = TelvanixDialog.createDialog(getActivity(), "Uploading File to Dropbox");
			dialog.show();
			list.setEnabled(false);
		}
		@Override
		protected Object doInBackground(byte[]... params) {
			
			// The whole file is held in memory, and its byte length is passed as the upload size.
			InputStream is = new ByteArrayInputStream(params[0]);
			try {
				
				 DropboxHelper.getDBApi().putFile(path + "/" + originalName, is, params[0].length, null, null);
				 return new Object();
			} catch (DropboxException e) {
				
				if (e.getCause() instanceof UnknownHostException) {
					Logger.logDebug("UnknownHostException");
					return null;
				}
				else {
					Logger.logDebug("DropboxException");
					e.printStackTrace();
				}
			}
			catch (Exception e) {
				
				e.printStackTrace();
			}
			
			// Only a finished upload returns a non-null object; every failure returns null.
			return null;
		}

		/**
		 * On failure the message depends on whether the network is available. The list reloads in
		 * every case, so a partial result is never left hidden.
		 */
		@Override
		protected void onPostExecute(Object result) {
			
			list.setEnabled(true);
			dialog.cancel();
			
			if(result == null) {
				
				// The monitor is given the activity before isAvailable is queried.
				NetworkMonitor.setContext(getActivity());
				if(NetworkMonitor.isAvailable())
					TelvanixDialog.showMsgDialog(getActivity(),
							"Something went wrong while uploading. Please try again.");
				else
					TelvanixDialog.showMsgDialog(getActivity(), Messages.noNetworkMessage);
			}
			else
				TelvanixDialog.showMsgDialog(getActivity(), "Uploading File to Dropbox", 
						originalName + " has been uploaded.", null);
			
			LoadListTask task = new LoadListTask();
			task.execute();
		}

	
	}
}
