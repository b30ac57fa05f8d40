/*
 * Builds the rows of the Drive folder list from a list of Drive File objects, which setFiles
 * replaces. Below the root folder, row 0 is drawn as an up-one-level entry instead of from its
 * file. Other rows show either a folder icon with an arrow, or, for files, an info line with size
 * and modified date plus an icon. Image and known-document rows use a cached bitmap when one
 * exists; otherwise they show a spinner and start DriveThumbnailLoadTask with a ViewHolder for the
 * row.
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

import com.telvanix.android.utils.AppPrefs;
import com.telvanix.android.utils.DebugLog;
import com.telvanix.android.utils.TelvanixUtils;
import com.google.api.services.drive.model.File;

import java.text.ParseException;
import java.util.List;

class DriveFileAdapter extends ArrayAdapter {

    /**
     * The owning fragment supplies the inflater, current folder id, date format, resources and the
     * isFolder test.
     */
    final DriveFileListFragment fragment;
    /**
     * Row count and items come from this list rather than from the ArrayAdapter's own storage.
     */
    private List<File> files;

    public DriveFileAdapter(DriveFileListFragment fragment, Context context, List<File> files) {
        super(context, R.layout.list_item_white_layout, android.R.id.text1);
        this.fragment = fragment;
        this.files = files;
    }

    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return getFile(position);
    }

    /**
     * DriveFileListFragment.updateList calls this after the load task has replaced the fragment's
     * list, so the adapter must be pointed at the new list object.
     */
    public void setFiles(List<File> files) {
        this.files = files;
        this.notifyDataSetChanged();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        DebugLog.d("preparing view " + position);

        // A recycled row may be reused, so every branch below sets each visibility it relies on.
        if (view == null)
            view = fragment.inflater.inflate(R.layout.list_item_white_layout, parent, false);

        ImageView imageView = (ImageView) view.findViewById(R.id.white_image);
        imageView.setTag(position);
        View loadingView = view.findViewById(R.id.white_loading);
        TextView nameView = (TextView) view.findViewById(R.id.white_itemName);
        ImageView arrowView = (ImageView) view.findViewById(R.id.white_itemArrow);
        TextView infoTextView = (TextView) view.findViewById(R.id.white_itemInfo);
        ImageView buttonView = (ImageView) view.findViewById(R.id.white_itemButton);

        // Below the root, updateList has put an empty placeholder File at index 0, so that row is
        // drawn from fixed resources and its File is not read here.
        if (position == 0 && !fragment.currentId.equals("root")) {

            nameView.setText(fragment.getString(R.string.text_up_one_level));
            nameView.setTextColor(fragment.getResources().getColor(R.color.light_blue));
            imageView.setImageDrawable(fragment.getResources().getDrawable(R.drawable.up_arrow));
            imageView.setVisibility(View.VISIBLE);
            infoTextView.setVisibility(View.GONE);
            buttonView.setVisibility(View.GONE);
            arrowView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);

        } else {
            File file = getFile(position);

            // file title
            nameView.setText(file.getTitle());

            if (fragment.isFolder(file)) {

                infoTextView.setVisibility(View.GONE);

                view.setEnabled(true);
                nameView.setTextColor(Color.BLACK);

                arrowView.setVisibility(View.VISIBLE);
                buttonView.setVisibility(View.GONE);

                imageView.setImageDrawable(fragment.getResources().getDrawable(R.drawable.ic_file_folder));
                loadingView.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);

            } else {
                nameView.setTextColor(Color.BLACK);
                arrowView.setVisibility(View.GONE);
                buttonView.setVisibility(View.GONE);
                imageView.setImageDrawable(fragment.getResources().getDrawable(R.drawable.ic_file_unknown));
                loadingView.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);

	            // A missing size is formatted as 0.
	            String filesizeStr = TelvanixUtils.formatFileSize(file.getFileSize() == null ? 0 : file.getFileSize());
	
	            String modifiedText = "";
	            // If the date cannot be parsed, the exception is printed and the date part stays
	            // empty.
	            try {
		            modifiedText = fragment.dateFormat.format(TelvanixUtils.parseIsoDate(file.getModifiedDate().toStringRfc3339()));
	            } catch (IndexOutOfBoundsException e) {
		            e.printStackTrace();
	            } catch (ParseException e) {
		            e.printStackTrace();
	            }

                // A null or zero size picks the date-only format string, e.g. size 0 gives just
                // the modified date; any positive size uses the format with size then date.
                if (file.getFileSize() == null || file.getFileSize() == 0)
                    infoTextView.setText(String.format(fragment.getResources().getString(R.string.text_googledoc_file_info), modifiedText));
                else
                    infoTextView.setText(String.format(fragment.getResources().getString(R.string.text_dropbox_file_info), filesizeStr, modifiedText));

                infoTextView.setVisibility(View.VISIBLE);

                // Gives a missing MIME type a fixed placeholder on the File itself, so the type
                // checks below and later isFolder calls receive a string.
                if (file.getMimeType() == null)
                    file.setMimeType("generic");

                // Images and known documents show a fetched thumbnail. Each checks the cache first
                // with the same key it later passes to DriveThumbnailLoadTask.
                if (file.getThumbnailLink() != null && TelvanixUtils.isImageType(file.getMimeType())) {
                    if (AppPrefs.getCachedBitmap(file.getThumbnailLink()) != null) {

                        imageView.setImageBitmap(AppPrefs.getCachedBitmap(file.getThumbnailLink()));
                        loadingView.setVisibility(View.GONE);
                        imageView.setVisibility(View.VISIBLE);
                    } else {
                        // Until the task finishes, the spinner takes the image's place; the holder
                        // lets the task reach this row's views and position.
                        loadingView.setVisibility(View.VISIBLE);
                        imageView.setVisibility(View.GONE);

                        ViewHolder holder = new ViewHolder(fragment);
                        holder.loadingView = loadingView;
                        holder.thumbnail = imageView;
                        holder.position = position;

                        new DriveThumbnailLoadTask(fragment, position, holder).execute(file.getThumbnailLink());
                    }
                } else if (TelvanixUtils.isKnownDocumentType(file.getMimeType())) {

                    // Document types key both the cache and the load by the icon link instead of a
                    // thumbnail link.
                    if (AppPrefs.getCachedBitmap(file.getIconLink()) != null) {
                        imageView.setImageBitmap(AppPrefs.getCachedBitmap(file.getIconLink()));
                        loadingView.setVisibility(View.GONE);
                        imageView.setVisibility(View.VISIBLE);
                    } else {

                        loadingView.setVisibility(View.VISIBLE);
                        imageView.setVisibility(View.GONE);

                        ViewHolder holder = new ViewHolder(fragment);
                        holder.loadingView = loadingView;
                        holder.thumbnail = imageView;
                        holder.position = position;

                        new DriveThumbnailLoadTask(fragment, position, holder).execute(file.getIconLink());
                    }
                } else {
                    // Any other type gets a local icon chosen by MIME type, and no load is
                    // started.
                    Drawable icon = TelvanixUtils.getIconForMimeType(fragment.getActivity(), file.getMimeType());
                    imageView.setImageDrawable(icon);
                    loadingView.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                }

                view.setEnabled(true);
            }
        }

        return view;
    }

    /**
     * Builds a fresh row for the position, with no recycled view or parent, and reports its
     * enabled flag; since this runs the full getView, a call can also start a thumbnail load for
     * an uncached row.
     */
    @Override
    public boolean isEnabled(int position) {
        return getView(position, null, null).isEnabled();
    }

    /**
     * Indexes the current list directly, so ListView positions and list indexes match, placeholder
     * included.
     */
    public File getFile(int position) {
        return files.get(position);
    }
}
