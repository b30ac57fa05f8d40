/*
 * Loads the current folder's file list off the main thread for a DriveFileListFragment. It shows
 * the loading state, fetches and sorts the files in the background, then clears loading and either
 * shows an error message or calls updateList.
 */
package com.telvanix.android;

import android.os.AsyncTask;

import com.telvanix.android.utils.DialogHelper;
import com.telvanix.android.utils.DriveServiceHelper;

import java.io.IOException;
import java.util.Collections;

class FileListLoadTask extends AsyncTask<Void, Void, Boolean> {

    final DriveFileListFragment fragment;

    FileListLoadTask(DriveFileListFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    protected void onPreExecute() {
        fragment.setLoading(true);
    }

    protected Boolean loadFiles(Void params[]) {

        Boolean loaded = false;

        try {

            // Replaces the fragment's list with the fetched one and sorts it with
            // DriveFileComparator; an IOException leaves loaded false.
            fragment.files = DriveServiceHelper.listFiles(fragment.currentId);
            Collections.sort(fragment.files, new DriveFileComparator(fragment));
            loaded = true;

        } catch (IOException e) {
            e.printStackTrace();
        }

        return loaded;
    }

    /**
     * Runs on the main thread through onPostExecute.
     */
    protected void onFilesLoaded(Boolean loaded) {

        fragment.setLoading(false);

        if (!loaded)
            DialogHelper.showMessage(fragment.getActivity(), "Error getting file list");
        else
            fragment.updateList();
    }

    @Override
    protected Boolean doInBackground(Void[] params) {
        return loadFiles(params);
    }

    @Override
    protected void onPostExecute(Boolean loaded) {
        onFilesLoaded(loaded);
    }
}
