/*
 * Shows one folder of device storage as a list and lets the user open subfolders or pick a file to
 * share. Each subfolder opens as a new instance of this fragment on the back stack, with its path
 * in the "curDir" argument, and a back press returns to the parent. onCreateView builds the list
 * and adapter, and onResume fills it through loadFiles. A chosen supported file is read into
 * memory and handed to the share security screen.
 */
package com.telvanix.android;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvanix.android.utils.AppPrefs;
import com.telvanix.android.utils.DebugLog;
import com.telvanix.android.utils.DialogHelper;
import com.telvanix.android.utils.TelvanixApi;
import com.telvanix.android.utils.TelvanixUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class LocalStorageFragment extends Fragment implements AdapterView.OnItemClickListener {

	private ListView listView;
	protected ArrayList<File> files;
	protected FileListAdapter adapter;
	protected File currentDir;
	protected boolean showHidden = false;
	LayoutInflater inflater;
	String currentPath;
	String externalStorageRoot = Environment.getExternalStorageDirectory().getPath();
	/**
	 * This field is static, so it is computed once per process; the adapter also uses it to spot
	 * the root entry.
	 */
	static String storageRoot = TelvanixUtils.firstExistingPath();

	public LocalStorageFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		final View v = this.inflater.inflate(R.layout.fragment_share_localstorage,
				null);
		if (getArguments() != null)
			currentPath = getArguments().getString("curDir");
		if (currentPath == null)
			currentPath = externalStorageRoot;
		currentDir = new File(currentPath);
		// Below the root the title is the last path segment, so "/sdcard/Download" shows
		// "Download".
		if (!currentPath.equals(externalStorageRoot))
			((TextView) v.findViewById(R.id.share_local_storage_title))
					.setText(currentPath.substring(currentPath
							.lastIndexOf('/') + 1));
		else if (currentPath.equals(storageRoot))
			((TextView) v.findViewById(R.id.share_local_storage_title))
					.setText(TelvanixUtils.getResources().getString(R.string.text_external_storage));
		else
			((TextView) v.findViewById(R.id.share_local_storage_title))
					.setText(TelvanixUtils.getResources().getString(R.string.text_local_storage));
		listView = (ListView) v.findViewById(R.id.share_local_storage_list);
		files = new ArrayList<File>();
		adapter = new FileListAdapter(this, getActivity(), files);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on each resume refreshes the listing when the user comes back from a subfolder
		// or from the share screen.
		loadFiles();
	}

	protected void loadFiles() {
		files.clear();
		// listFiles returns null when the path cannot be listed; the list then holds only the head
		// row.
		File[] subFiles = currentDir.listFiles();
		if (subFiles != null && subFiles.length > 0) {
			for (File child : subFiles) {
				if (!child.isHidden() || showHidden)
					files.add(child);
			}
			// Sorting happens before the head row is inserted, so that row stays at index 0.
			Collections.sort(files, new FileComparator(this));
		}
		if (!currentPath.equals(externalStorageRoot)) {
			DebugLog.d("not root");
			// The blank File is only a placeholder: the adapter draws position 0 as the up row,
			// and onItemClick treats it as back.
			files.add(0, new File(""));
		} else if (storageRoot != null)
			files.add(0, new File(storageRoot));
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		if (position == 0 && !currentPath.equals(externalStorageRoot))
			getActivity().onBackPressed();

		else {
			// Folders always pass the check below; files pass only with a supported extension
			// after the last dot.
			File file = (File) parent.getItemAtPosition(position);
			String fileName = file.getName();
			// For files this is the size text the adapter put in the info view, and it is passed
			// on as the file's description.
			String itemInfo = ((TextView) view.findViewById(R.id.white_itemInfo))
					.getText().toString();

			// Check if file is supported
			if (!file.isFile()
					|| (fileName.contains(".") && TelvanixUtils
							.isSupportedExtension(fileName
									.substring(fileName.lastIndexOf('.') + 1)))) {
				// Check if it is a file
				if (file.isFile()) {
					// Special file
					if (TelvanixUtils.isCadType(fileName.substring(fileName.lastIndexOf('.') + 1)) && AppPrefs.getAutocadWarning(TelvanixApi.getEmail())) {
						// While the per-email preference is on, CAD files show a warning first;
						// either dialog button then shares the file, and one of them also turns
						// the warning off.
						DialogHelper
								.showConfirmDialog(
										getActivity(),
										null,
										TelvanixUtils.getResources().getText(R.string.message_autocad),
										"Don't remind again",
										new RemindDisableClickListener(this, file, itemInfo),
										TelvanixUtils.getResources().getString(R.string.text_ok),
										new RemindOkClickListener(this, file, itemInfo));
					} else {
						shareFile(file, itemInfo);
					}
				}
				// Open dir in fragment and replace old fragment
				else {
					// Each subfolder opens as a new instance keyed by its absolute path and is
					// pushed on the back stack.
					LocalStorageFragment subFragment = new LocalStorageFragment();
					Bundle bundle = new Bundle();
					bundle.putString("curDir", file.getAbsolutePath());
					subFragment.setArguments(bundle);
					((UserActivity) getActivity())
							.replaceFragmentWithBackStack(subFragment, true);
				}
			} else
				DialogHelper
						.showMessage(
								getActivity(),
								TelvanixUtils.getResources().getString(R.string.message_file_not_supported));
		}
	}

	final void shareFile(File file, String itemInfo) {
		String filePath = file.getAbsolutePath();
		((UserActivity) getActivity()).setGalleryPath(filePath);

		File localFile = new File(filePath);
		// The whole file is read into memory and passed through the argument bundle; null means
		// the read failed.
		byte[] fileData = TelvanixUtils.readFileBytes(localFile);
		if (fileData == null) {
			DialogHelper.showMessage(getActivity(), TelvanixUtils.getResources().getString(R.string.message_upload_gallery_error_reading_file));
			return;
		}

		// Open the security settings for the chosen file
		ShareSecurityFragment securityFragment = new ShareSecurityFragment();
		Bundle bundle = new Bundle();
		bundle.putString("filePath", file.getName());
		bundle.putByteArray("fileData", fileData);
		bundle.putString("fileName", file.getName());
		bundle.putString("fileInfo", itemInfo);
		bundle.putString("source", "Local Storage");
		bundle.putLong("fileSize", fileData.length);
		securityFragment.setArguments(bundle);
		((UserActivity) getActivity()).replaceFragmentWithBackStack(
				securityFragment, true);
	}
}
