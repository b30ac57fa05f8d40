package com.telvanix.android;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvanix.android.utils.TelvanixDialog;
import com.telvanix.android.utils.Logger;
import com.telvanix.android.utils.TelvanixUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Displays local storage content
 */
public class ShareLocalStorageFragment extends Fragment implements AdapterView.OnItemClickListener
{
	/**
	 * Root of the browser. When curDir equals this path, no ".." row is added and the title shows
	 * the local storage label.
	 */
	private static final String DEFAULT_INITIAL_DIRECTORY = Environment.getExternalStorageDirectory().getPath();
	
	/** Current directory being displayed. **/
	private String curDir;
	
	/** the directory to pick files from. **/
	protected File mDirectory;
	
	/** the files in the current directory. **/
	protected ArrayList<File> mFiles;
	
	/** By default: false. If true hidden files will be shown in the list. **/
	protected boolean mShowHiddenFiles = false;

	protected String[] acceptedFileExtensions;
	
	/** The adapter for the file list view. **/
	protected LocalFilePickerListAdapter mAdapter;
	
	/** Layout inflater. **/
	private LayoutInflater inf;
	
	private ListView list;
	
	/**
	 * Reads its rows from mObjects rather than from ArrayAdapter's own storage, which the
	 * constructor leaves empty.
	 */
	@SuppressWarnings("hiding")
	private class LocalFilePickerListAdapter extends ArrayAdapter<File>
	{
		private List<File> mObjects;
		
		public LocalFilePickerListAdapter (Context context, List<File> objects) 
		{
			// No list is passed to super, so getCount and getItem must stay overridden. mObjects
			// is the same list as mFiles, so refreshFilesList changes appear after
			// notifyDataSetChanged.
			super(context, R.layout.list_item_white_layout, android.R.id.text1);
			mObjects = objects;
		}
		
		@Override
		public int getCount()
		{
			return mObjects.size();
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			View row;
			
			if (null == convertView) 
			{
			    row = inf.inflate(R.layout.list_item_white_layout, parent, false);
			} 
			else
			{
				row = convertView;
			}
			
			// Outside the root, index 0 holds an empty-path File that stands for "..". That branch
			// never reads it.
			final File file = mObjects.get(position);
			
			final ImageView img = (ImageView) row.findViewById(R.id.white_image);
			TextView itemName = (TextView) row.findViewById(R.id.white_itemName);
			ImageView arrow = (ImageView) row.findViewById(R.id.white_itemArrow);
			TextView itemInfo = (TextView) row.findViewById(R.id.white_itemInfo);
			ImageView btn = (ImageView) row.findViewById(R.id.white_itemButton);
				
			// if position == 0 && it is not a root folder we are in, then this is a ".." which goes up one level
			if (position == 0 && !curDir.equals(DEFAULT_INITIAL_DIRECTORY)) 
			{
				itemName.setText(getString(R.string.text_up_one_level));
				
				// Set folder name text color to blue
				itemName.setTextColor(getResources().getColor(R.color.light_blue));
				
				img.setImageDrawable(getResources().getDrawable(R.drawable.up_arrow));
				img.setVisibility(View.VISIBLE);
				
				itemInfo.setVisibility(View.GONE);
				btn.setVisibility(View.GONE);
				arrow.setVisibility(View.GONE);
				row.setEnabled(true);
			}
			// this is a normal entry in the list that is not a ".."
			else
			{
				itemName.setText(file.getName());
				
				if (file.isFile())
				{
					long size = file.length();
					
					itemInfo.setText(TelvanixUtils.formatFileSize(size));
					itemInfo.setVisibility(View.VISIBLE);
					
					if (file.getName().contains("."))
					{
						// The extension is the text after the last dot, so "report.v2.pdf" gives
						// "pdf".
						String fileExt = file.getName().substring(file.getName().lastIndexOf('.') + 1);
						
						if (!TelvanixUtils.isSupportedExtension(fileExt))
						{
							// the file is not supported so its text should be black and "Add" button should be hidden
							row.setEnabled(false);
							
							itemName.setTextColor(Color.BLACK);
							
							// Hide arrow and options button
							arrow.setVisibility(View.GONE);
							btn.setVisibility(View.GONE);
							
							img.setImageDrawable(TelvanixUtils.getFileIcon(getActivity(), fileExt));
							img.setVisibility(View.VISIBLE);
						}
						else
						{
							// the file is supported so its text should be black and the arrow should be visible
							row.setEnabled(true);
							
							itemName.setTextColor(Color.BLACK);
							
							arrow.setVisibility(View.VISIBLE);
							btn.setVisibility(View.GONE);
							
							btn.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
								}
							});
							
							img.setImageDrawable(TelvanixUtils.getFileIcon(getActivity(), fileExt));
							img.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						// the file is not supported so its text should be black and "Add" button should be hidden
						row.setEnabled(false);
						
						itemName.setTextColor(Color.BLACK);
						
						// Hide arrow and options button
						arrow.setVisibility(View.GONE);
						btn.setVisibility(View.GONE);
						
						img.setImageDrawable(TelvanixUtils.getFileIcon(getActivity(), null));
						img.setVisibility(View.VISIBLE);
					}
				}
				// it is a directory 
				else
				{
					itemInfo.setVisibility(View.GONE);
					
					row.setEnabled(true);
					itemName.setTextColor(Color.BLACK);
					
					arrow.setVisibility(View.VISIBLE);
					btn.setVisibility(View.GONE);
					
					img.setImageDrawable(getResources().getDrawable(R.drawable.ic_file_folder));
					img.setVisibility(View.VISIBLE);
				}
			}
			
		    return row;
		}

		@Override
		public boolean isEnabled(int pos)
		{
			// Builds a fresh row to read its enabled state, so the enabled rule lives only in
			// getView.
			return getView(pos, null, null).isEnabled();
		}
		
		@Override 
		public File getItem(int position) 
		{
			return mObjects.get(position);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		inf = inflater;
		View v = inf.inflate(R.layout.fragment_share_localstorage, null);
		
		// The "curDir" argument chooses the folder. Without it the fragment opens at the root.
		if (getArguments() != null)
		{
			curDir = getArguments().getString("curDir");
		}
		
		if (curDir == null)
		{
			curDir = DEFAULT_INITIAL_DIRECTORY;
		}
		
		mDirectory = new File(curDir);
		
		// Below the root the title is the last path segment, so "/sdcard/Download" shows
		// "Download".
		if (!curDir.equals(DEFAULT_INITIAL_DIRECTORY))
		{
			((TextView) v.findViewById(R.id.share_local_storage_title)).setText(curDir.substring(curDir.lastIndexOf('/') + 1));
		}
		else
		{
			((TextView) v.findViewById(R.id.share_local_storage_title)).setText(getResources().getString(R.string.text_local_storage));
		}
		
		list = (ListView) v.findViewById(R.id.share_local_storage_list);
		
		// mFiles is shared with the adapter. Clear or mutate it, but never replace it.
		mFiles = new ArrayList<File>();
		mAdapter = new LocalFilePickerListAdapter(getActivity(), mFiles);

		list.setAdapter(mAdapter);

		list.setOnItemClickListener(this);
		
		return v;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// refresh the list every time the fragment is shown
		refreshFilesList();
	}
	
	/**
	 * Orders directories before files, then by name ignoring case. Entries that are neither
	 * directories nor files fall through to the name comparison.
	 */
	private class FileComparator implements Comparator<File>
	{
		@Override
		public int compare(File f1, File f2)
		{
			if (f1 == f2) return 0;
			if (f1.isDirectory() && f2.isFile()) return -1;
			if (f1.isFile() && f2.isDirectory()) return 1;
			return f1.getName().compareToIgnoreCase(f2.getName());
		}
	}
	
	/**
	 * Updates the list view to the current directory.
	 */
	protected void refreshFilesList()
	{
		// Cleared first because this runs on every onResume; otherwise entries would repeat.
		mFiles.clear();
		
		final File[] files;
		
		files = mDirectory.listFiles();
		
		// listFiles may return null
		if (files != null && files.length > 0)
		{
			for (File f : files)
			{
				if (f.isHidden() && !mShowHiddenFiles)
					continue; // Don't add hidden files to the list.
				
				mFiles.add(f);
			}
			
			// sort directories first, then by name
			Collections.sort(mFiles, new FileComparator());
		}
		
		// The ".." entry is inserted after sorting so it stays at index 0, which getView and
		// onItemClick depend on.
		if (!curDir.equals(DEFAULT_INITIAL_DIRECTORY))
		{
			Logger.logDebug("not root");

			// insert a '..' to go up one level
			mFiles.add(0, new File(""));
		}
		
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{
		// If we selected "... (Up one level)"
		if (position == 0 && !curDir.equals(DEFAULT_INITIAL_DIRECTORY))
		{
			// Going up uses back navigation instead of building a fragment for the parent folder.
			getActivity().onBackPressed();
		}
		else 
		{
			// Name and size text are read from the tapped row's views, not from the File.
			String name = ((TextView) v.findViewById(R.id.white_itemName)).getText().toString();
			String info = ((TextView) v.findViewById(R.id.white_itemInfo)).getText().toString();
			File selected = (File) parent.getItemAtPosition(position);
			
			// files without a supported extension cannot be shared
			if (selected.isFile() && (!name.contains(".") || !TelvanixUtils.isSupportedExtension(name.substring(name.lastIndexOf('.') + 1))))
			{
				TelvanixDialog.showMsgDialog(getActivity(), getResources().getString(R.string.message_file_not_supported)); 
			}
			else if (selected.isFile())
			{
				String fullPath = selected.getAbsolutePath();
				// The whole file is read into memory and passed in the bundle.
				byte[] data = TelvanixUtils.readFileBytes(new File(fullPath));
				ShareEmailFragment shareOptionsFragment = new ShareEmailFragment();
				
				Bundle bundle = new Bundle();
				// Both "filePath" and "fileName" carry the displayed name.
				bundle.putString("filePath", name);
				bundle.putByteArray("fileData", data);
				bundle.putString("fileName", name);
				bundle.putString("fileInfo", info);
				shareOptionsFragment.setArguments(bundle);
				((UserActivity) getActivity()).replaceFragment(shareOptionsFragment, true);
			}
			else
			{
				ShareLocalStorageFragment newFolderFragment = new ShareLocalStorageFragment();
				
				Bundle bundle = new Bundle();
				// Each subfolder opens as a new fragment whose curDir is this absolute path.
				bundle.putString("curDir", selected.getAbsolutePath());
				newFolderFragment.setArguments(bundle);
				((UserActivity) getActivity()).replaceFragment(newFolderFragment, true);
			}
		}
	}
}
