package com.telvanix.android.utils;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;

public class DriveServiceHelper {
    private static volatile com.google.a.a.b.a.a.b.a.a_2 credential;
    private static volatile com.google.a.b.a.a_2 driveClient;
    private static volatile String accountName;
    private static volatile String token;
    private static volatile long tokenTime;

    /**
     * Resets the token cache so the next getToken fetches fresh; selectAccount must follow before
     * listing.
     */
    public synchronized static void initCredential(Context context) {
        ArrayList<String> googleScopes = new ArrayList<String>();
        googleScopes.add("https://www.googleapis.com/auth/drive.readonly");

        credential = com.google.a.a.b.a.a.b.a.a_2.a(context, googleScopes);

        token = null;
        tokenTime = 0;
    }

    /**
     * Needs initCredential first; rebuilds driveClient for the chosen account.
     */
    public synchronized static void selectAccount(String accName) {
        credential.a(accName);
        saveAccountName(accName);

        driveClient = new com.google.a.b.a.b_2(com.google.a.a.a.a.a.a_2.a(), new com.google.a.a.d.a.a_2(), credential)
                .i("Test App")
                .a();
    }

    public synchronized static ArrayList<com.google.a.b.a.a.a_2> listFiles(String folderId) {
        DebugLog.d(folderId);

        String q = "";

        // "Shared" selects items shared with the user; any other value is a parent folder id.
        // Trashed items are excluded.
        if (folderId.equals("Shared"))
            q = "sharedWithMe and trashed = false";
        else
            q = "'" + folderId + "' in parents and trashed = false";

        com.google.a.b.a.d request = driveClient.h()
                .a().a(Integer.valueOf(1000)).a(q);

        ArrayList<com.google.a.b.a.a.a_2> result = new ArrayList<com.google.a.b.a.a.a_2>();

        // Follow the page tokens until no further page is reported
        do {
            try {
                com.google.a.b.a.a.h files = request.e();

                result.addAll(files.a());
                request.b(files.e());
            } catch (IOException e) {
                e.printStackTrace();
                request.b(null);
            }
        } while(request.h() != null && request.h().length() > 0);

        return result;
    }

    public synchronized static void emptyTrash() throws IOException {
        driveClient.h().a().e();
    }

    /***
     * Retrieve oauth token for current account selection.
     */
    public static String getToken() throws com.google.android.gms.auth.d, IOException {

        // Refreshes after 10 minutes (600000 ms) or when none is cached; tokenTime 0 forces it.
        if (System.currentTimeMillis() - tokenTime >= 10 * 60 * 1000 || token == null) {
            DebugLog.d("New token");
            token = credential.a();
            tokenTime = System.currentTimeMillis();
        }

        return token;
    }

    /**
     * isReady turns false via accountName; credential and driveClient are kept.
     */
    public static void clear() {
        accountName = null;
        token = null;
        tokenTime = 0;
        AppPrefs.clearGoogleAccount();
    }

    public static boolean isReady() {
        return driveClient != null && accountName != null;
    }

    public static void saveAccountName(String accountName) {
        DriveServiceHelper.accountName = accountName;
        AppPrefs.setGoogleAccount(accountName);
    }
}
