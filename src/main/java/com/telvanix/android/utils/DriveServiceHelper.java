/*
 * Keeps one process-wide Google Drive session in static fields shared by all callers.
 * initCredential builds an OAuth2 credential with read-only Drive scope, selectAccount binds an
 * account to it and builds the Drive client, and listFiles and getToken then use both. The calls
 * must come in that order, because credential and driveClient stay null until they are set. The
 * account name is mirrored into AppPrefs by saveAccountName and removed by clear, and the token is
 * cached for ten minutes.
 */
package com.telvanix.android.utils;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;

public class DriveServiceHelper {
    private static volatile com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential credential;
    private static volatile com.google.api.services.drive.Drive driveClient;
    private static volatile String accountName;
    private static volatile String token;
    private static volatile long tokenTime;

    /**
     * The Drive server's root address, from the system property telvanix.drive when it is set
     * (like TelvanixApi's telvanix.api); Google's otherwise.
     */
    private static final String driveAddress = System.getProperty("telvanix.drive", com.google.api.services.drive.Drive.DEFAULT_ROOT_URL);

    /**
     * Resets the token cache as well, so the next getToken call fetches a token for the new
     * credential.
     */
    public synchronized static void initCredential(Context context) {
        ArrayList<String> googleScopes = new ArrayList<String>();
        googleScopes.add("https://www.googleapis.com/auth/drive.readonly");

        credential = com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential.usingOAuth2(context, googleScopes);

        token = null;
        tokenTime = 0;
    }

    /**
     * initCredential must have run first, or credential is null here.
     */
    public synchronized static void selectAccount(String accountName) {
        credential.setSelectedAccountName(accountName);
        saveAccountName(accountName);

        // The client sends its requests to driveAddress.
        driveClient = new com.google.api.services.drive.Drive.Builder(com.google.api.client.extensions.android.http.AndroidHttp.newCompatibleTransport(), new com.google.api.client.json.gson.GsonFactory(), credential)
                .setRootUrl(driveAddress)
                .setApplicationName("Test App")
                .build();
    }

    /**
     * Collects every page of results into one list. A null folderId throws NullPointerException at
     * equals, after the null has been logged as NULL.
     */
    public synchronized static ArrayList<com.google.api.services.drive.model.File> listFiles(String folderId) throws IOException {
        DebugLog.d(folderId);

        String query = "";

        // The literal id "Shared" lists items shared with the user, and any other value is treated
        // as a parent folder id.
        if (folderId.equals("Shared"))
            query = "sharedWithMe and trashed = false";
        else
            query = "'" + folderId + "' in parents and trashed = false";

        // Each page holds at most 1000 items.
        com.google.api.services.drive.Drive.Files.List request = driveClient.files()
                .list().setMaxResults(Integer.valueOf(1000)).setQ(query);

        ArrayList<com.google.api.services.drive.model.File> result = new ArrayList<com.google.api.services.drive.model.File>();

        // Follow the page tokens until no further page is reported
        do {
            try {
                com.google.api.services.drive.model.FileList files = request.execute();

                result.addAll(files.getItems());
                request.setPageToken(files.getNextPageToken());
            } catch (IOException e) {
                // A page that fails fails the whole listing, so a partial list is never shown as complete.
                e.printStackTrace();
                throw e;
            }
        } while(request.getPageToken() != null && request.getPageToken().length() > 0);

        return result;
    }

    public synchronized static void emptyTrash() throws IOException {
        driveClient.files().list().execute();
    }

    /***
     * Retrieve oauth token for current account selection.
     */
    public static String getToken() throws com.google.android.gms.auth.GoogleAuthException, IOException {

        // A token fetched at time t is reused until t + 600000 ms, which is 10 × 60 × 1000.
        if (System.currentTimeMillis() - tokenTime >= 10 * 60 * 1000 || token == null) {
            DebugLog.d("New token");
            token = credential.getToken();
            tokenTime = System.currentTimeMillis();
        }

        return token;
    }

    /**
     * driveClient is kept, but isReady turns false because accountName becomes null.
     */
    public static void clear() {
        accountName = null;
        token = null;
        tokenTime = 0;
        AppPrefs.clearGoogleAccount();
    }

    /**
     * True only after selectAccount has run and before clear is called, since saveAccountName
     * alone does not build driveClient.
     */
    public static boolean isReady() {
        return driveClient != null && accountName != null;
    }

    public static void saveAccountName(String accountName) {
        DriveServiceHelper.accountName = accountName;
        AppPrefs.setGoogleAccount(accountName);
    }
}
