package com.telvanix.android;

import android.os.AsyncTask;

import com.telvanix.android.utils.DialogHelper;
import com.telvanix.android.utils.DriveServiceHelper;

import java.io.IOException;
import java.util.Collections;

/**
 * Loads the current folder's files off the main thread, sorts them, and hands them to the
 * fragment.
 */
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

    /**
     * Runs in the background. True only if listing and sorting both finished.
     */
    protected Boolean loadFiles(Void achoid[]) {

        Boolean val = false;

        try {

            // Replaces the list object. The adapter keeps the old one until updateList runs.
            fragment.files = DriveServiceHelper.listFiles(fragment.currentId);
            // Sorted before updateList inserts its entry at index 0, so that entry stays first.
            Collections.sort(fragment.files, new DriveFileComparator(fragment));
            val = true;

        } catch (IOException e) {
            e.printStackTrace();
        }

        return val;
    }

    protected void onFilesLoaded(Boolean val) {

        fragment.setLoading(false);

        // The spinner is cleared first, so a failed load shows the empty list and a message.
        if (!val)
            DialogHelper.showMessage(fragment.getActivity(), "Error getting file list");
        else
            fragment.updateList();
    }

    @Override
    protected Boolean doInBackground(Void[] avoid) {
        return loadFiles(avoid);
    }

    @Override
    protected void onPostExecute(Boolean aboolean) {
        onFilesLoaded(aboolean);
    }
}
