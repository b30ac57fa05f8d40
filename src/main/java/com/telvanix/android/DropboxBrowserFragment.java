/*
 * Shows one folder level of the linked Dropbox account as a list and reacts to taps on it.
 * onCreateView reads the folder path from the "curDir" argument and builds the list and its
 * adapter. For the root it first shows the listing cached in AppPrefs, then starts
 * LoadMetadataTask, which switches views through setLoadingState and later sets folderEntry and
 * calls refreshList. Tapping a folder pushes a new instance of this fragment for that path, and
 * tapping a supported file starts GetLinkTask, after a CAD warning dialog when that preference is
 * on. Outside the root, the first row goes back.
 */
package com.telvanix.android;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvanix.android.customcomponents.DropboxEntry;
import com.telvanix.android.utils.AppPrefs;
import com.telvanix.android.utils.DebugLog;
import com.telvanix.android.utils.DialogHelper;
import com.telvanix.android.utils.TelvanixApi;
import com.telvanix.android.utils.TelvanixUtils;
import com.telvanix.android.utils.DropboxSessionHelper;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DropboxBrowserFragment extends Fragment implements AdapterView.OnItemClickListener {

    public DropboxBrowserFragment() {
		// Built once per instance and read by DropboxListAdapter to format each file's modified
		// date.
		dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no linked session an empty View comes back and none of the fields below are set, so
		// no metadata load starts either.
		if (!DropboxSessionHelper.isLinked()) {
			return new View(getActivity());
		}

		this.inflater = inflater;
		// The root is "/", and child folders get item.path from onItemClick.
		currentDir = getArguments().getString("curDir");

		items = new ArrayList<DropboxEntry>();
		adapter = new DropboxListAdapter(this, getActivity(), items);

		View v = inflater.inflate(R.layout.fragment_share_dropbox, null);
		// Outside the root the title is the last path segment, e.g. "/Work/Plans" gives "Plans";
		// the root uses the second entry of the share_server array.
		if (!currentDir.equals("/")) {
			((TextView) v.findViewById(R.id.share_dropbox_title)).setText(currentDir.substring(currentDir.lastIndexOf('/')+1));
		} else {
			(((TextView) v.findViewById(R.id.share_dropbox_title))).setText(TelvanixUtils.getResources().getStringArray(R.array.share_server)[1]);
		}
		fullLoadingView = v.findViewById(R.id.share_dropbox_loading_full);
		cachedLoadingView = v.findViewById(R.id.share_dropbox_loading_cached);
		listView = (ListView) v.findViewById(R.id.share_dropbox_list);
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);

		// The cached root listing is drawn before the network task starts, so LoadMetadataTask's
		// onPreExecute already sees fromCache set and keeps the list visible.
		if (currentDir.equals("/")) {
			loadRootFolder();
		}
		// Runs on every view creation, even after a cached listing was shown, so the list is
		// replaced by fresh data when it arrives.
		new LoadMetadataTask(this).execute(new Void[0]);
		return v;
	}

	private void loadRootFolder() {
		// The cache is keyed by account email and written only by LoadMetadataTask for the root
		// folder.
		String json = AppPrefs.getDropbox(TelvanixApi.getEmail());
		if (json != null) {
			folderEntry = new DropboxEntry(json);
			refreshList();
			// Stays false when nothing is cached, so the loading state then hides the list behind
			// the full-screen indicator.
			fromCache = true;
		}
	}
		
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Outside the root, index 0 is the placeholder row that refreshList inserts, so it acts as
		// a back step.
		if (position == 0 && !currentDir.equals("/")) {
			getActivity().onBackPressed();
		} else {
			// The info text is the size and date string the adapter formatted for this row, and it
			// is passed on as fileInfo.
			String fileName = ((TextView) view.findViewById(R.id.white_itemName)).getText().toString();
			String fileInfo = ((TextView) view.findViewById(R.id.white_itemInfo)).getText().toString();
			
			final DropboxEntry item = (DropboxEntry) parent.getAdapter().getItem(position);

			// && binds tighter than ||, so folders always pass, while files need a dot and a
			// supported extension after the last dot, e.g. "plan.v2.dwg" gives "dwg".
			if (item.isDir || fileName.contains(".") && TelvanixUtils.isSupportedExtension(fileName.substring(fileName.lastIndexOf('.')+1))) {
				
				if (!item.isDir) {
					// Both dialog buttons get the same item and fileInfo, so the link fetch still
					// follows whichever one is chosen.
					if (TelvanixUtils.isCadType(fileName.substring(fileName.lastIndexOf('.')+1))
							&& AppPrefs.getAutocadWarning(TelvanixApi.getEmail())) {
						DialogHelper.showConfirmDialog(
								getActivity(),
								null,
								TelvanixUtils.getResources().getText(R.string.message_autocad),
								"Don't remind again",
								new DropboxDontRemindClickListener(this, item, fileInfo),
								TelvanixUtils.getResources().getString(R.string.text_ok),
								new OkClickListener(this, item, fileInfo));
					} else {
						// The thread pool executor keeps this from waiting behind tasks started
						// with execute(), which share one serial queue.
						new GetLinkTask(this, item, fileInfo).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
				}
				} else {
					// The folder opens as a new fragment on the back stack, so going back returns
					// to this listing.
					DropboxBrowserFragment fragment = new DropboxBrowserFragment();
					Bundle args = new Bundle();
					args.putString("curDir", item.path);
					fragment.setArguments(args);
					((UserActivity) getActivity()).replaceFragmentWithBackStack(fragment, true);
				}
			} else {
				DialogHelper.showMessage(getActivity(), TelvanixUtils.getResources().getString(R.string.message_file_not_supported));
			}
		}
	}

	final void setLoadingState(boolean isLoading) {
		// No cache means the full loader replaces the list. With cache the list stays visible
		// under the small loader. When loading ends, only the list shows.
		if (isLoading && !fromCache) {
			fullLoadingView.setVisibility(View.VISIBLE);
			cachedLoadingView.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
		} else if (isLoading && fromCache) {
			fullLoadingView.setVisibility(View.GONE);
			cachedLoadingView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
		} else {
			fullLoadingView.setVisibility(View.GONE);
			cachedLoadingView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Rebuilds the rows from folderEntry.contents, so folderEntry must be set first. An empty or null
	 * contents gives an empty list, plus the placeholder outside the root.
	 */
	final void refreshList() {
		items.clear();
		List<DropboxEntry> itemsList = folderEntry.contents;
		if (itemsList != null && itemsList.size() > 0) {
			for (DropboxEntry item: itemsList) {
				items.add(item);
			}
			
			// Sorting happens before the placeholder is added, so the placeholder is never moved.
			Collections.sort(items, new DropboxEntryComparator(DropboxBrowserFragment.this));
		}

		if (!currentDir.equals("/")) {
			DebugLog.d("not root");
			// Index 0 is what onItemClick and the adapter test for the "up one level" row.
			items.add(0, new DropboxEntry());
		}
		
		adapter.notifyDataSetChanged();
	}

	/**
	 * Set by loadRootFolder from the cache or by LoadMetadataTask after a fetch; refreshList reads
	 * its contents.
	 */
	DropboxEntry folderEntry;
	private boolean fromCache;
	private View fullLoadingView;
	private View cachedLoadingView;
	ListView listView;
	String currentDir;
	private ArrayList<DropboxEntry> items;
	private DropboxListAdapter adapter;
	/**
	 * Kept so DropboxListAdapter can inflate rows with it.
	 */
	LayoutInflater inflater;
    private final int modeOne = 1;
    private final int modeTwo = 2;
    
    
	DateFormat dateFormat;
}
