/*
 * Opens one Drive file. A Drive access token is fetched on a background thread; then, on the main
 * thread, the file's details and the token are packed into arguments for a ShareSecurityFragment,
 * which the activity shows with back stack.
 */
package com.telvanix.android;

import android.os.AsyncTask;
import android.os.Bundle;

import com.telvanix.android.utils.TelvanixUtils;
import com.telvanix.android.utils.DriveServiceHelper;
import com.google.api.services.drive.model.File;

import java.io.IOException;

class OpenFileTask extends AsyncTask<Void, Void, String> {

    final DriveFileListFragment fragment;
    private String info;
    private File file;

    public OpenFileTask(DriveFileListFragment driveFileListFragment, File file, String fileInformation) {
        super();
        fragment = driveFileListFragment;
        this.file = file;
        this.info = fileInformation;
    }

    /**
     * Returns null if fetching the token throws either exception, which makes openFile do nothing.
     */
    protected String fetchToken(Void params[]) {

        try {
            return DriveServiceHelper.getToken();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (com.google.android.gms.auth.GoogleAuthException e) {
            e.printStackTrace();
        }

        return null;
    }

    protected void openFile(String fileToken) {

        // The whole step is skipped without a token, or once the fragment has left its activity.
        if (fileToken != null && fragment.getActivity() != null) {
            ShareSecurityFragment frgShareSecurity = new ShareSecurityFragment();

            Bundle args = new Bundle();
            args.putString("filePath", file.getTitle());

            // Known document types are passed as their PDF export link with a PDF MIME type and no
            // size; other files use their download URL, their own MIME type and their size.
            if (TelvanixUtils.isKnownDocumentType(file.getMimeType())) {
                args.putString("fileURL", file.getExportLinks().get("application/pdf"));
                args.putString("fileMime", "application/pdf");
            } else {
                args.putString("fileURL", file.getDownloadUrl());
                args.putString("fileMime", file.getMimeType());
                args.putLong("fileSize", file.getFileSize());
            }
            args.putString("fileName", file.getTitle());
            args.putString("fileInfo", info);
            args.putString("sourceToken",fileToken);
            args.putString("source", "Google Drive");

            // The image key matches the one DriveFileAdapter used for the row's cache: icon link
            // for documents, thumbnail link for images, and none for other types.
            if (TelvanixUtils.isKnownDocumentType(file.getMimeType()))
                args.putString("iconLink", file.getIconLink());
            else if (TelvanixUtils.isImageType(file.getMimeType()))
                args.putString("iconLink", file.getThumbnailLink());

            frgShareSecurity.setArguments(args);

            ((UserActivity)fragment.getActivity()).replaceFragmentWithBackStack(frgShareSecurity, true);
        }
    }

    @Override
    protected String doInBackground(Void[] params) {
        return fetchToken(params);
    }

    /**
     * Runs on the main thread, which the fragment replacement in openFile requires.
     */
    @Override
    protected void onPostExecute(String token) {
        openFile(token);
    }
}
