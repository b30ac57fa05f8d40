/*
 * Draws each DropboxEntry of the fragment as a list_item_white_layout row. It keeps the same list
 * object the fragment fills in refreshList, so the fragment's notifyDataSetChanged redraws from
 * it, and it reads currentDir, inflater and dateFormat straight from the fragment. Row 0 outside
 * the root becomes an "up one level" row. Folders get a folder icon and arrow. Files show size and
 * date, and supported files with thumbnails use a cached bitmap or start DropboxThumbnailLoadTask.
 * isEnabled reuses getView, so which rows can be clicked follows the same rules as drawing.
 */
package com.telvanix.android;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvanix.android.customcomponents.DropboxEntry;
import com.telvanix.android.utils.AppPrefs;
import com.telvanix.android.utils.TelvanixUtils;

import java.util.Date;
import java.util.List;

class DropboxListAdapter extends ArrayAdapter {

    public DropboxListAdapter(DropboxBrowserFragment fragment, Context context, List<DropboxEntry> items) {
		// The superclass gets no data list; getCount, getItem and getView are overridden to work
		// on items instead.
		super(context, R.layout.list_item_white_layout, android.R.id.text1);
        // The fragment's own list is stored, not a copy, so its clear and add calls show up here.
        this.items = items;
        this.fragment = fragment;
    }


    public int getCount() {
        return items.size();
    }

    public Object getItem(final int index) {
        return getItemAt(index);
    }

    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Recycled rows keep old state, which is why every branch below sets each view's
        // visibility, text colour and enabled flag again.
        if (convertView == null) {
            convertView = fragment.inflater.inflate(R.layout.list_item_white_layout, parent, false);
        }

        ImageView imageView = (ImageView) convertView.findViewById(R.id.white_image);
        // The tag records the position this row was last bound to.
        imageView.setTag(position);
        View loadingView = convertView.findViewById(R.id.white_loading);
        TextView textView = (TextView) convertView.findViewById(R.id.white_itemName);
        ImageView arrowView = (ImageView) convertView.findViewById(R.id.white_itemArrow);
        TextView infoLabel = (TextView) convertView.findViewById(R.id.white_itemInfo);
        ImageView buttonView = (ImageView) convertView.findViewById(R.id.white_itemButton);

        // Matches the blank placeholder entry that refreshList puts first outside the root.
        if (position == 0 && !fragment.currentDir.equals("/")) {
            textView.setText(TelvanixUtils.getResources().getString(R.string.text_up_one_level));
            textView.setTextColor(TelvanixUtils.getResources().getColor(R.color.light_blue));
            imageView.setImageDrawable(TelvanixUtils.getResources().getDrawable(R.drawable.up_arrow));
            imageView.setVisibility(View.VISIBLE);
            infoLabel.setVisibility(View.GONE);
            buttonView.setVisibility(View.GONE);
            arrowView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            convertView.setEnabled(true);
        } else {
            DropboxEntry item = items.get(position);
            textView.setText(item.fileName());
            if (!item.isDir) {
                // The modified string is parsed with the Dropbox SDK's date parser and then
                // printed with the fragment's medium date format.
                Date modified = com.dropbox.client2.RESTUtility.parseDate(item.modified);
                String size = item.size;
                // The formatted string takes size first, then date; onItemClick later reads this
                // text back as fileInfo.
                infoLabel.setText(String.format(TelvanixUtils.getResources()
                        .getString(R.string.text_dropbox_file_info), size, fragment.dateFormat.format(modified)));
                infoLabel.setVisibility(View.VISIBLE);
                if (item.fileName().contains(".")) {
                    // Text after the last dot, e.g. "site.v2.pdf" gives "pdf".
                    String fileExtension = item.fileName().substring(item.fileName().lastIndexOf('.') + 1);
                    if (!TelvanixUtils.isSupportedExtension(fileExtension)) {
                        // A disabled row is reported by isEnabled, so the list does not treat it
                        // as clickable.
                        convertView.setEnabled(false);
                        textView.setTextColor(Color.BLACK);
                        arrowView.setVisibility(View.GONE);
                        buttonView.setVisibility(View.GONE);
                        imageView.setImageDrawable(TelvanixUtils.getFileIcon(fragment.getActivity(), fileExtension));
                        imageView.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.GONE);
                    } else {
                        convertView.setEnabled(true);
                        textView.setTextColor(Color.BLACK);
                        arrowView.setVisibility(View.VISIBLE);
                        buttonView.setVisibility(View.GONE);
                        buttonView.setOnClickListener(new ShareMenuClickListener(this));
                        if (item.thumbExists) {
                            if (AppPrefs.getCachedBitmap(item.path) != null) {
                                imageView.setImageBitmap(AppPrefs.getCachedBitmap(item.path));
                                loadingView.setVisibility(View.GONE);
                                imageView.setVisibility(View.VISIBLE);
                            } else {
                                // The spinner stands in for the image until the task started
                                // below, given the entry path, updates the views in the holder.
                                loadingView.setVisibility(View.VISIBLE);
                                imageView.setVisibility(View.GONE);
                                ThumbnailHolder holder = new ThumbnailHolder(fragment);
                                holder.loadingView = loadingView;
                                holder.imageView = imageView;
                                holder.position = position;
                                new DropboxThumbnailLoadTask(fragment, position, holder).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{item.path});
                            }
                        } else {
                            imageView.setImageDrawable(TelvanixUtils.getFileIcon(fragment.getActivity(), fileExtension));
                            loadingView.setVisibility(View.GONE);
                            imageView.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // A file name without a dot gets the generic icon, from a null extension, and
                    // is disabled like unsupported types.
                    convertView.setEnabled(false);
                    textView.setTextColor(Color.BLACK);
                    arrowView.setVisibility(View.GONE);
                    buttonView.setVisibility(View.GONE);
                    imageView.setImageDrawable(TelvanixUtils.getFileIcon(fragment.getActivity(), null));
                    loadingView.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                }
            } else {
                // Folders hide the info label, since only files have size and date text.
                infoLabel.setVisibility(View.GONE);
                convertView.setEnabled(true);
                textView.setTextColor(Color.BLACK);
                arrowView.setVisibility(View.VISIBLE);
                buttonView.setVisibility(View.GONE);
                imageView.setImageDrawable(TelvanixUtils.getResources().getDrawable(R.drawable.ic_file_folder));
                loadingView.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    public boolean isEnabled(final int position) {
        // Inflates a fresh row with convertView and parent both null and returns its enabled flag.
        // For a supported file with an uncached thumbnail, this call also starts a thumbnail task.
        return getView(position, null, null).isEnabled();
    }

    public DropboxEntry getItemAt(final int index) {
        // Outside the root, index 0 returns the blank placeholder entry.
        return items.get(index);
    }

    /**
     * Package-visible so ShareMenuClickListener can reach the activity through it.
     */
    final DropboxBrowserFragment fragment;
    private List<DropboxEntry> items;
}
