/*
 * Supplies the Dropbox session access type for the app as one shared constant, set to DROPBOX.
 */
package com.telvanix.android.auth;

import com.dropbox.client2.session.Session;

public class DropboxConfig {
    public final static Session.AccessType accessType = Session.AccessType.DROPBOX;
}
