/*
 * Renders the local storage list as rows with an icon, a name, a size and an arrow, reading from
 * the list it shares with the storage fragment. The first row is a navigation head: an "up one
 * level" row below the root, or the storage root entry at the root. Files get an icon picked by
 * extension, and folders get a folder icon and an arrow. Android reuses row views, so each call
 * sets every subview's state.
 */
package com.telvanix.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvanix.android.utils.TelvanixUtils;

import java.io.File;
import java.util.List;

class FileListAdapter extends ArrayAdapter<Object> {
	/**
	 * This is the same list object the fragment clears and refills in loadFiles, so
	 * notifyDataSetChanged is enough to refresh the rows.
	 */
	private List<File> files;
	final LocalStorageFragment fragment; 

	public FileListAdapter(LocalStorageFragment fragment, Context context, List<File> objects) {
		// No item array goes to the base class; getCount and getItem are overridden to read files
		// instead.
		super(context, R.layout.list_item_white_layout, android.R.id.text1);
		this.fragment = fragment;
		files = objects;
	}

	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;

		// Recycled rows keep their old state, which is why each branch below sets the visibility
		// of every subview.
		if (v == null) {
			v = fragment.inflater.inflate(R.layout.list_item_white_layout, parent,
					false);
		}

		final File file = files.get(position);

		ImageView image = (ImageView) v.findViewById(R.id.white_image);
		TextView name = (TextView) v.findViewById(R.id.white_itemName);
		ImageView arrow = (ImageView) v.findViewById(R.id.white_itemArrow);
		TextView info = (TextView) v.findViewById(R.id.white_itemInfo);
		ImageView button = (ImageView) v.findViewById(R.id.white_itemButton);

		// Below the root, index 0 holds the blank placeholder File the fragment inserts, and it is
		// drawn as the up row.
		if (position == 0 && !fragment.currentPath.equals(fragment.externalStorageRoot)) {
			name.setText(TelvanixUtils.getResources().getString(R.string.text_up_one_level));
			name.setTextColor((TelvanixUtils.getResources().getColor(R.color.light_blue)));


			Drawable d = TelvanixUtils.getResources().getDrawable(R.drawable.up_arrow);
			image.setImageDrawable(d);
			image.setVisibility(View.VISIBLE);

			info.setVisibility(View.GONE);
			button.setVisibility(View.GONE);
			arrow.setVisibility(View.GONE);
		} else {
			// This is the head entry at the root; it is labelled as external storage rather than
			// by its file name.
			if (file.getAbsolutePath().equals(LocalStorageFragment.storageRoot)) {
				name.setText(TelvanixUtils.getResources().getString(R.string.text_external_storage));
				info.setVisibility(View.GONE);

				v.setEnabled(true);
				name.setTextColor(Color.BLACK);
				arrow.setVisibility(View.VISIBLE);
				button.setVisibility(View.GONE);

				Drawable d = TelvanixUtils.getResources().getDrawable(R.drawable.ic_file_folder);
				image.setImageDrawable(d);
				image.setVisibility(View.VISIBLE);

			} else {
				name.setText(file.getName());
				if (file.isFile()) {
					info.setText(TelvanixUtils.formatFileSize(file.length()));
					info.setVisibility(View.VISIBLE);

					// The extension is whatever follows the last dot, so "report.v2.pdf" yields
					// "pdf"; names without a dot get the generic icon.
					if (file.getName().contains(".")) {
						String extension = file.getName().substring(
								file.getName().lastIndexOf('.') + 1);
						if (!TelvanixUtils.isSupportedExtension(extension)) {

							v.setEnabled(false);
							name.setTextColor(Color.BLACK);
							arrow.setVisibility(View.GONE);
							button.setVisibility(View.GONE);

							Drawable d = TelvanixUtils.getFileIcon(fragment.getActivity(), extension);
							image.setImageDrawable(d);
							image.setVisibility(View.VISIBLE);

						} else {

							v.setEnabled(true);
							name.setTextColor(Color.BLACK);
							arrow.setVisibility(View.VISIBLE);
							button.setVisibility(View.GONE);
							button.setOnClickListener(new ItemButtonClickListener(this));

							Drawable d = TelvanixUtils.getFileIcon(fragment.getActivity(), extension);
							image.setImageDrawable(d);
							image.setVisibility(View.VISIBLE);

						}
					} else {

						v.setEnabled(false);
						name.setTextColor(Color.BLACK);
						arrow.setVisibility(View.GONE);
						button.setVisibility(View.GONE);

						Drawable d = TelvanixUtils.getFileIcon(fragment.getActivity(), null);
						image.setImageDrawable(d);
						image.setVisibility(View.VISIBLE);
					}
				} else {
					info.setVisibility(View.GONE);

					v.setEnabled(true);
					name.setTextColor(Color.BLACK);
					arrow.setVisibility(View.VISIBLE);
					button.setVisibility(View.GONE);

					Drawable d = TelvanixUtils.getResources().getDrawable(R.drawable.ic_file_folder);
					image.setImageDrawable(d);
					image.setVisibility(View.VISIBLE);
				}
				v.setEnabled(true);
			}
		}
		return v;
	}

	/**
	 * Builds a fresh row for the position and returns its enabled flag, so clickability follows
	 * the same rules as drawing.
	 */
	public boolean isEnabled(int position) {
		View v = getView(position, null, null);
		return v.isEnabled();
	}

	public File getFile(int position) {
		return files.get(position);
	}

	@Override
	public File getItem(int position) {
		return getFile(position);
	}
}
