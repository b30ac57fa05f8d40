/*
 * Dialog listener built with a Drive file and its information string; after closing the dialog and
 * clearing the stored warning flag, it passes both values unchanged to a new OpenFileTask.
 */
package com.telvanix.android;

import android.content.DialogInterface;
import android.os.AsyncTask;

import com.telvanix.android.utils.AppPrefs;
import com.telvanix.android.utils.TelvanixApi;
import com.google.api.services.drive.model.File;

/**
 * "Don't remind again" button of the warning dialog. It turns the warning off for the current
 * account, then opens the file like the OK button does.
 */
class DriveDontRemindClickListener implements android.content.DialogInterface.OnClickListener
{
    final DriveFileListFragment fragment;
    final File file;
    final String fileInformation;

    DriveDontRemindClickListener(DriveFileListFragment fragment, File file, String fileInformation)
    {
        super();
        this.fragment = fragment;
        this.file = file;
        this.fileInformation = fileInformation;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
        // Stored per email, so other accounts on the device still see the warning.
        AppPrefs.setAutocadWarning(TelvanixApi.getEmail(), false);
        (new OpenFileTask(fragment, file, fileInformation)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }
}
