/*
 * Handles the confirm button of the CAD-file warning dialog. It keeps the fragment, Drive file and
 * row info text given at construction, closes the dialog, then starts OpenFileTask with them on
 * the shared thread pool.
 */
package com.telvanix.android;

import android.content.DialogInterface;
import android.os.AsyncTask;

import com.google.api.services.drive.model.File;

class ContinueClickListener implements android.content.DialogInterface.OnClickListener
{
    final DriveFileListFragment fragment;
    final File file;
    final String fileInformation;

    ContinueClickListener(DriveFileListFragment listFragment, File file, String info)
    {
        super();
        fragment = listFragment;
        this.file = file;
        fileInformation = info;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
        (new OpenFileTask(fragment, file, fileInformation)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }
}
