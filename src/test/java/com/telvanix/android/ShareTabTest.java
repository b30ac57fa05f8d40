/*
 * Drives UserActivity's Share tab under Robolectric against the test servers, taking each source
 * (note, local storage, gallery, camera, Drive, Dropbox) through the security screen, the optional
 * recipient and passkey screens, and then the share the backend stored. The @Before method signs
 * in, clears any cloud link, builds the activity and selects tab 0. Tests then act through click
 * and clickRow, which call idle so queued main-thread work runs before the next check. Results are
 * read by pulling the CopyLinkActivity or ExtraEncryptionShareActivity intent from the shadow's
 * started-for-result queue and looking its ShareGuid up in fetchShares; that queue is consumed as
 * it is read, so the order of waits matters.
 */
package com.telvanix.android;

import static com.telvanix.android.TestServers.idle;
import static com.telvanix.android.TestServers.signIn;
import static com.telvanix.android.TestServers.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telvanix.android.auth.Messages;
import com.telvanix.android.server.BackendServer;
import com.telvanix.android.utils.AppPrefs;
import com.telvanix.android.utils.DriveServiceHelper;
import com.telvanix.android.utils.DropboxHelper;
import com.telvanix.android.utils.DropboxSessionHelper;
import com.telvanix.android.utils.TelvanixApi;
import com.telvanix.android.utils.TelvanixCache;
import com.telvanix.android.utils.TelvanixUtils;
import com.dropbox.client2.session.AccessTokenPair;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.HttpHost;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The Share tab of UserActivity against the backend replacement: each source, the security
 * choices and the three share calls, the passkey share, the copy-link screen and the refusals.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTabTest {
    /**
     * A small PDF-shaped byte sequence, encoded in ISO-8859-1 so each character is exactly one
     * byte; it is the content of the local, Drive and Dropbox files and the plaintext the Drive
     * passkey test expects back after decrypting.
     */
    private static final byte[] PDF = ("%PDF-1.4\n1 0 obj << /Type /Page >> endobj\n%%EOF\n").getBytes(StandardCharsets.ISO_8859_1);

    /**
     * Address returned by signIn; the passkey tests pass it as the third argument to decrypt, so
     * the stored bytes only decrypt when it matches the sending account.
     */
    private String email;
    /**
     * Kept so the helpers can replay lifecycle steps (pause, stop, restart, resume) on the same
     * UserActivity after the Dropbox sign-in or the Drive account chooser.
     */
    private ActivityController<UserActivity> controller;
    private UserActivity activity;

    @Before
    public void signInAndOpenShareTab() throws Exception {
        // Servers come up first because signIn and the activity's startup both talk to them.
        TestServers.start();
        // Signed in as LoginTask does it, with a new account the mail link activated.
        AppPrefs.init(RuntimeEnvironment.getApplication());
        email = signIn("Sam", "Sender");
        // No cloud account carries over from an earlier test (as after a sign-out).
        DriveServiceHelper.clear();
        if (DropboxSessionHelper.isLinked()) DropboxSessionHelper.unlink();

        // setup() runs create, start, resume and makes the activity visible, so the tab bar exists
        // before selectTab.
        controller = Robolectric.buildActivity(UserActivity.class).setup();
        activity = controller.get();
        activity.selectTab(0);
        // The tab switch commits a fragment transaction on the main looper; without idle the
        // instanceof check would still see no fragment.
        idle();
        assertTrue(current() instanceof ShareHomeFragment);
    }

    // ---- job 1: private note; the note path (shareNote) with the public-link level ----

    @Test
    public void sharesPrivateNoteAsPublicLink() throws Exception {
        // Share home rows, as these tests use them: 0 note, 1 Dropbox, 2 Drive, 3 local storage, 4
        // gallery, 5 camera.
        clickRow(R.id.share_home_list, 0);
        PrivateNoteFragment note = (PrivateNoteFragment) current();
        note.subjectBox.setText("Plans");
        note.messageBox.setText("Meet at noon.");
        click(R.id.private_note_submit_btn);

        ShareSecurityFragment security = (ShareSecurityFragment) current();
        // With the low level chosen, submit skips the recipient and passkey screens and shares at
        // once; the check below expects the backend's public recipient among the recipients.
        security.lowButton.performClick();
        security.submitButton.performClick();

        JSONObject share = sharedThenCopyLink();
        assertEquals("Note", share.getString("Source"));
        // For a note the subject is what the server records as the document path.
        assertEquals("Plans", share.getString("DocumentPath"));
        assertEquals("Meet at noon.", share.getString("Message"));
        assertTrue(share.getString("RecipientEmails").contains(BackendServer.PUBLIC_RECIPIENT));
    }

    // ---- job 2: local storage file; the bytes path (uploadFile) after the recipients screen ----

    @Test
    public void sharesLocalStorageFileWithNamedRecipients() throws Exception {
        // Written before the local list opens so the listing contains it; indexOfFile then reads
        // its position from the fragment's own file list.
        write(new File(Environment.getExternalStorageDirectory(), "report.pdf"), PDF);
        clickRow(R.id.share_home_list, 3);
        LocalStorageFragment local = (LocalStorageFragment) current();
        clickRow(R.id.share_local_storage_list, indexOfFile(local.files, "report.pdf"));

        ShareSecurityFragment security = (ShareSecurityFragment) current();
        assertEquals("Local Storage", security.source);
        security.mediumButton.performClick();
        // Only the e-mail lock is on, so submit leads to EnterEmailsFragment and not to
        // AddPasswordFragment.
        setOption(security, 0, true); // e-mail lock
        setOption(security, 2, false);
        security.submitButton.performClick();

        EnterEmailsFragment emails = (EnterEmailsFragment) current();
        // Mixed case and a comma with a space: the checks below look for lower-cased addresses, so
        // the screen must split on commas, trim and lower-case each one.
        emails.addressView.setText("Bob@example.com, carol@example.com");
        emails.messageField.setText("The report");
        click(R.id.enter_emails_submit_btn);

        JSONObject share = sharedThenCopyLink();
        assertEquals("Local Storage", share.getString("Source"));
        assertEquals("report.pdf", share.getString("DocumentPath"));
        assertEquals("PDF", share.getString("ImageFormat"));
        assertEquals("The report", share.getString("Message"));
        assertTrue(share.getString("RecipientEmails").contains("bob@example.com"));
        assertTrue(share.getString("RecipientEmails").contains("carol@example.com"));
    }

    // ---- jobs 2 and 5: gallery image shared under a passkey (file path, no download) ----

    @Test
    public void sharesGalleryImageUnderPasskey() throws Exception {
        File image = new File(Environment.getExternalStorageDirectory(), "beach.png");
        byte[] png = image("png");
        write(image, png);
        // Registers a provider for the media authority so that resolving the content URI delivered
        // below yields image/png and this file's path in the DATA column.
        StandInProvider.register("media", new Object[] {image.getPath()}).answering("image/png", MediaStore.Images.Media.DATA);

        clickRow(R.id.share_home_list, 4);
        // The shadow records the pick instead of launching a gallery; receiveResult then feeds
        // back the chosen URI as the gallery would.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));

        ShareSecurityFragment security = (ShareSecurityFragment) current();
        assertEquals("Upload", security.source);
        security.highButton.performClick();
        setOption(security, 0, false);
        setOption(security, 2, true); // passkey
        security.submitButton.performClick();

        // Passkey on and e-mail lock off, so submit goes straight to the password screen.
        AddPasswordFragment password = (AddPasswordFragment) current();
        password.passwordField.setText("sea-7");
        click(R.id.add_password_submit_btn);

        // passkeyShare runs the encryption activity to its end and returns the stored share, which
        // must carry the protected format.
        JSONObject share = passkeyShare("sea-7");
        assertEquals("Upload", share.getString("Source"));
        assertEquals("beach.png", share.getString("DocumentPath"));
        // The server holds the file as encrypted with the passkey.
        byte[] stored = TelvanixApi.downloadProtectedFileAsSender(share.getString("ShareGuid"), null);
        // Decrypting with the passkey and the sender's address must return the exact PNG bytes
        // written above.
        assertArrayEquals(png, TelvanixUtils.decrypt("sea-7", stored, email));
    }

    // ---- jobs 2 and 6: camera photo, then the copy-link screen: copy, e-mail, done ----

    @Test
    public void sharesCameraPhotoThenCopiesMailsAndOpensItInTrack() throws Exception {
        clickRow(R.id.share_home_list, 5);
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The camera writes to the EXTRA_OUTPUT file, not into the result intent, so the test
        // writes a JPEG there itself and returns RESULT_OK with null data.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        write(new File(output.getPath()), image("jpg"));
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        idle();

        // The name typed here becomes the document path with a .jpeg suffix, as the later
        // assertions expect: "whiteboard" gives "whiteboard.jpeg".
        AlertDialog upload = activity.uploadDialog;
        ((EditText) upload.findViewById(R.id.forward_email)).setText("whiteboard");
        upload.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        ShareSecurityFragment security = (ShareSecurityFragment) current();
        assertEquals("Camera", security.source);
        security.mediumButton.performClick();
        setOption(security, 0, false);
        setOption(security, 2, false);
        security.submitButton.performClick();

        // No recipients and no passkey, so the share is made directly and UserActivity starts
        // CopyLinkActivity for the new share.
        ShadowActivity.IntentForResult copyLink = waitForStarted(CopyLinkActivity.class);
        JSONObject share = ownShare(copyLink.intent.getStringExtra("ShareGuid"));
        assertEquals("Camera", share.getString("Source"));
        assertEquals("whiteboard.jpeg", share.getString("DocumentPath"));
        assertEquals("jpeg", share.getString("ImageFormat"));

        // Robolectric only records started activities, so the copy-link screen is built here from
        // the recorded intent.
        CopyLinkActivity copy = Robolectric.buildActivity(CopyLinkActivity.class, copyLink.intent).setup().get();
        String linkMessage = copyLink.intent.getStringExtra("LinkMessage");
        assertEquals(linkMessage, ((TextView) copy.findViewById(R.id.copy_link_message)).getText().toString());

        copy.findViewById(R.id.copy_link_copy_btn).performClick();
        ClipboardManager clipboard = (ClipboardManager) copy.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts exactly the LinkMessage extra on the clipboard as the first clip
        // item.
        assertEquals(linkMessage, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        copy.findViewById(R.id.copy_link_email_btn).performClick();
        idle();
        AlertDialog mail = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) mail.findViewById(R.id.dialog_send_link_email)).setText("dana@example.com");
        ((EditText) mail.findViewById(R.id.dialog_send_link_message)).setText("Have a look");
        mail.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The link mail is sent in the background, so the server's outbox is polled; in each
        // outbox entry index 0 is the recipient and index 2 the body.
        waitUntil("the link mail", () -> mailTo("dana@example.com") != null);
        assertTrue(mailTo("dana@example.com")[2].startsWith("Have a look"));

        copy.findViewById(R.id.copy_link_done_btn).performClick();
        assertTrue(copy.isFinishing());
        // The copy-link result is handed back to UserActivity by hand; on it UserActivity must
        // switch to navigation index 2 and open TrackInfoFragment for the same ShareGuid.
        shadowOf(activity).receiveResult(copyLink.intent, shadowOf(copy).getResultCode(), shadowOf(copy).getResultIntent());
        assertEquals(2, activity.getActionBar().getSelectedNavigationIndex());
        TrackInfoFragment details = (TrackInfoFragment) current();
        assertEquals(share.getString("ShareGuid"), details.getArguments().getString("ShareGuid"));
        // Waits for the details load to end so its background work does not run on into the next
        // test.
        waitUntil("the share's details", () -> !details.progressDialog.isShowing());
    }

    // ---- job 3: Google Drive file; the URL path (shareFile) ----

    @Test
    public void sharesDriveFile() throws Exception {
        // A nanoTime suffix keeps the title unique, so a file another test added to the backend
        // cannot match it.
        String title = "minutes-" + System.nanoTime() + ".pdf";
        TestServers.backend().addDriveFile(title, "application/pdf", PDF);
        ShareSecurityFragment security = openDriveFile(title);
        assertEquals("Google Drive", security.source);
        security.highButton.performClick();
        setOption(security, 0, false);
        setOption(security, 2, false);
        // High level without e-mail lock or passkey: the app sends the Drive file's address and
        // the server fetches it.
        security.submitButton.performClick();

        JSONObject share = sharedThenCopyLink();
        assertEquals("Google Drive", share.getString("Source"));
        assertEquals(title, share.getString("DocumentPath"));
        // The server fetched the file from the Drive download address the app sent.
        assertEquals("PDF", share.getString("ImageFormat"));
    }

    // ---- job 5: a Drive file with recipients and a passkey: download, encrypt, upload ----

    @Test
    public void sharesDriveFileToRecipientsUnderPasskey() throws Exception {
        String title = "budget-" + System.nanoTime() + ".pdf";
        TestServers.backend().addDriveFile(title, "application/pdf", PDF);
        ShareSecurityFragment security = openDriveFile(title);
        // Both options on: the recipient screen comes first, then the password screen, and the
        // steps below follow that order.
        security.highButton.performClick();
        setOption(security, 0, true);
        setOption(security, 2, true);
        security.submitButton.performClick();

        EnterEmailsFragment emails = (EnterEmailsFragment) current();
        emails.addressView.setText("erin@example.com");
        click(R.id.enter_emails_submit_btn);
        AddPasswordFragment password = (AddPasswordFragment) current();
        password.passwordField.setText("k3y");
        click(R.id.add_password_submit_btn);

        JSONObject share = passkeyShare("k3y");
        assertEquals("Google Drive", share.getString("Source"));
        assertTrue(share.getString("RecipientEmails").contains("erin@example.com"));
        byte[] stored = TelvanixApi.downloadProtectedFileAsSender(share.getString("ShareGuid"), null);
        // The Drive file was downloaded and encrypted in the app, so the stored bytes decrypt to
        // the original PDF.
        assertArrayEquals(PDF, TelvanixUtils.decrypt("k3y", stored, email));
    }

    // ---- job 4: Dropbox file; linking, folders, thumbnails, the media link (shareFile) ----

    @Test
    public void sharesDropboxFileFromAFolderAndTheRecipientViewsIt() throws Exception {
        String folder = "Trip " + System.nanoTime();
        TestServers.backend().addDropboxFile("/" + folder + "/map.png", image("png"));
        // A second account is created here so that it can later sign in and open the share as its
        // recipient.
        String recipient = TestServers.account("Rita", "Reader");
        linkDropbox();
        clickRow(R.id.share_home_list, 1);
        // The Dropbox listing loads in the background, so rowNamed is polled until the folder row
        // shows.
        waitUntil("the Dropbox root", () -> rowNamed(R.id.share_dropbox_list, folder) >= 0);
        clickRow(R.id.share_dropbox_list, rowNamed(R.id.share_dropbox_list, folder));
        // map.png is the only file, so it must sit at row 1; the clickRow below relies on that
        // position.
        waitUntil("the folder", () -> rowNamed(R.id.share_dropbox_list, "map.png") == 1);
        // The row's thumbnail is cached under the file's full path; waiting for it lets the
        // thumbnail task finish before the row is tapped.
        waitUntil("the row's thumbnail", () -> AppPrefs.getCachedBitmap("/" + folder + "/map.png") != null);
        clickRow(R.id.share_dropbox_list, 1);

        waitUntil("the security screen", () -> current() instanceof ShareSecurityFragment);
        ShareSecurityFragment security = (ShareSecurityFragment) current();
        assertEquals("Dropbox", security.source);
        security.mediumButton.performClick();
        setOption(security, 0, true);
        setOption(security, 2, false);
        security.submitButton.performClick();
        ((EnterEmailsFragment) current()).addressView.setText(recipient);
        click(R.id.enter_emails_submit_btn);

        JSONObject share = sharedThenCopyLink();
        assertEquals("Dropbox", share.getString("Source"));
        assertEquals("/" + folder + "/map.png", share.getString("DocumentPath"));
        // The server fetched the file through the media link the app sent.
        assertEquals("png", share.getString("ImageFormat"));
        // Switches the session to the recipient, who opens the share in ViewerActivity; the title
        // shows the name and page 1 of 1.
        signIn(recipient);
        ViewerActivity viewer = TestServers.openViewer(share.getString("ShareGuid")).get();
        TestServers.page(viewer, 1);
        assertEquals("map.png (1/1)", ((TextView) viewer.findViewById(R.id.viewer_title)).getText().toString());
    }

    @Test
    public void dropboxListingWithoutNetworkShowsTheNetworkMessage() throws Exception {
        // Linked first, so that tapping the row really lists through the Dropbox client whose
        // route is forced below.
        linkDropbox();
        // Offline: the route goes to a host that can't be named, so the call fails at name
        // resolution as it does without a network.
        DropboxSessionHelper.getApi().getSession().getHttpClient().getParams().setParameter(
                ConnRoutePNames.FORCED_ROUTE, new HttpRoute(new HttpHost("[offline", 443, "https")));
        clickRow(R.id.share_home_list, 1);
        assertTrue(current() instanceof DropboxBrowserFragment);
        waitUntil("the no-network toast", () -> Messages.noNetworkMessage.equals(ShadowToast.getTextOfLatestToast()));
        // After the failed listing the adapter holds no rows.
        assertEquals(0, ((ListView) current().getView().findViewById(R.id.share_dropbox_list)).getAdapter().getCount());
    }

    // ---- job 5: the refusals ----

    @Test
    public void refusesNoRecipientAnInvalidAddressAndAnEmptyPasskey() throws Exception {
        write(new File(Environment.getExternalStorageDirectory(), "plan.pdf"), PDF);
        clickRow(R.id.share_home_list, 3);
        clickRow(R.id.share_local_storage_list, indexOfFile(((LocalStorageFragment) current()).files, "plan.pdf"));
        ShareSecurityFragment security = (ShareSecurityFragment) current();
        security.highButton.performClick();
        setOption(security, 0, true);
        setOption(security, 2, true);
        security.submitButton.performClick();
        EnterEmailsFragment emails = (EnterEmailsFragment) current();

        // Splitting " , " leaves only blanks, so the no-recipient dialog must appear.
        emails.addressView.setText(" , ");
        click(R.id.enter_emails_submit_btn);
        assertEquals(activity.getString(R.string.message_error_share_norecipient), latestDialogMessage());
        // One good and one bad address: the error names only the bad one and the screen stays on
        // EnterEmailsFragment.
        emails.addressView.setText("frank@example.com, frank(at)example");
        click(R.id.enter_emails_submit_btn);
        assertEquals(String.format(activity.getString(R.string.message_error_share_invalid_email), "frank(at)example"),
                latestDialogMessage());
        assertTrue(current() instanceof EnterEmailsFragment);

        emails.addressView.setText("frank@example.com");
        click(R.id.enter_emails_submit_btn);
        AddPasswordFragment password = (AddPasswordFragment) current();
        // A passkey of only spaces is refused with a toast, the field is cleared, and no
        // encryption activity is started, which the empty started-for-result queue confirms.
        password.passwordField.setText("   ");
        click(R.id.add_password_submit_btn);
        assertEquals(activity.getString(R.string.encrypt_error_empty_passkey), ShadowToast.getTextOfLatestToast());
        assertEquals("", password.passwordField.getText().toString());
        assertTrue(current() instanceof AddPasswordFragment);
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
    }

    // ---- faults in the Share tab's sources ----

    @Test
    public void dropboxFolderDisablesUnsupportedFiles() throws Exception {
        String folder = "Mixed " + System.nanoTime();
        // Three files: a PDF, an unknown extension and a name with no extension; only the PDF row,
        // and row 0, may be enabled.
        TestServers.backend().addDropboxFile("/" + folder + "/plan.pdf", PDF);
        TestServers.backend().addDropboxFile("/" + folder + "/notes.xyz", PDF);
        TestServers.backend().addDropboxFile("/" + folder + "/README", PDF);
        linkDropbox();
        clickRow(R.id.share_home_list, 1);
        waitUntil("the Dropbox root", () -> rowNamed(R.id.share_dropbox_list, folder) >= 0);
        clickRow(R.id.share_dropbox_list, rowNamed(R.id.share_dropbox_list, folder));
        // README is waited on since the check below needs it listed, and row 0 is not one of the
        // files.
        waitUntil("the folder", () -> rowNamed(R.id.share_dropbox_list, "README") > 0);
        ListView list = (ListView) current().getView().findViewById(R.id.share_dropbox_list);
        assertFalse(list.getAdapter().isEnabled(rowNamed(R.id.share_dropbox_list, "notes.xyz")));
        assertFalse(list.getAdapter().isEnabled(rowNamed(R.id.share_dropbox_list, "README")));
        assertTrue(list.getAdapter().isEnabled(rowNamed(R.id.share_dropbox_list, "plan.pdf")));
        assertTrue(list.getAdapter().isEnabled(0));
    }

    @Test
    public void mailingTheLinkWhileTheServerIsDownSaysSo() throws Exception {
        // The ShareGuid is never stored on the server; only the mail call is under test here.
        Intent intent = new Intent(activity, CopyLinkActivity.class).putExtra("ShareGuid", "guid").putExtra("LinkMessage", "link");
        CopyLinkActivity copy = Robolectric.buildActivity(CopyLinkActivity.class, intent).setup().get();
        copy.findViewById(R.id.copy_link_email_btn).performClick();
        idle();
        AlertDialog mail = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) mail.findViewById(R.id.dialog_send_link_email)).setText("gina@example.com");
        BackendServer backend = TestServers.backend();
        int port = backend.port();
        // The server is stopped only after the dialog is open, so only the send fails; the finally
        // block restarts it on the same port so later tests still reach it at the address the app
        // uses.
        backend.stop();
        try {
            mail.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // A failed send opens a new dialog, so the wait is for any dialog other than the mail
            // form.
            waitUntil("the failure message", () -> ShadowAlertDialog.getLatestAlertDialog() != mail);
            assertEquals(Messages.noNetworkMessage, latestDialogMessage());
        } finally {
            backend.start(port);
        }
    }

    @Test
    public void localFileThatCannotBeReadIsReported() throws Exception {
        // A file the app may not read: a write-only setting, which even root cannot read.
        File locked = new File(Environment.getExternalStorageDirectory(), "locked.pdf");
        // The link appears in the storage listing like a normal file, but opening it for reading
        // fails; the finally block deletes only the link.
        Files.createSymbolicLink(locked.toPath(), Paths.get("/proc/sys/vm/compact_memory"));
        try {
            clickRow(R.id.share_home_list, 3);
            clickRow(R.id.share_local_storage_list, indexOfFile(((LocalStorageFragment) current()).files, "locked.pdf"));
            assertEquals(activity.getString(R.string.message_upload_gallery_error_reading_file), latestDialogMessage());
            assertTrue(current() instanceof LocalStorageFragment);
        } finally {
            locked.delete();
        }
    }

    @Test
    public void olderDropboxUploadThatFailsIsNotReportedAsDone() throws Exception {
        // The fragment is set up directly, without the sign-in flow: the cache and the Dropbox
        // helper are initialised with a token pair so uploadNewFile can run.
        TelvanixCache.init(activity);
        DropboxHelper.initHelper(new AccessTokenPair("test-dropbox-token-key", "test-dropbox-token-secret"));
        ShareDropboxFragment dropbox = new ShareDropboxFragment();
        Bundle args = new Bundle();
        args.putString("curDir", "/");
        dropbox.setArguments(args);
        activity.replaceFragment(dropbox, true);
        // The server takes no uploads.
        dropbox.uploadNewFile("memo.pdf", PDF);
        waitUntil("the upload's end", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The failure text must be shown; the test name states that a failed upload must not be
        // reported as done.
        assertEquals("Something went wrong while uploading. Please try again.", latestDialogMessage());
    }

    // ---- helpers ----

    /** Takes the Dropbox row and comes back from the Dropbox sign-in linked. */
    private void linkDropbox() {
        // Tapping the Dropbox row while unlinked starts the sign-in, so the session is not linked
        // yet.
        clickRow(R.id.share_home_list, 1);
        assertFalse(DropboxSessionHelper.isLinked());
        // Back from the Dropbox sign-in: onStart finishes it and keeps the token.
        controller.pause().stop().restart().start().resume();
        assertTrue(DropboxSessionHelper.isLinked());
    }

    /** The position of the row that shows a name, or -1. */
    private int rowNamed(int listId, String name) {
        // Each row view is built through getView with no recycled view, and every row is assumed
        // to carry a white_itemName TextView; the first exact match wins.
        ListView list = (ListView) current().getView().findViewById(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView row = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.white_itemName);
            if (name.equals(row.getText().toString())) return i;
        }
        return -1;
    }

    /** Picks the Google account (the chooser's answer), lets the app check it, opens the file. */
    private ShareSecurityFragment openDriveFile(String title) throws Exception {
        // The account type is com.google, so the account manager reports it as a Google account.
        Account account = new Account("sam.drive@example.com", "com.google");
        shadowOf(AccountManager.get(activity)).addAccount(account);
        clickRow(R.id.share_home_list, 2);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(chooser);
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name));
        // The pause and resume after the chooser result make the activity go on with the chosen
        // account and open the Drive list.
        controller.pause().resume();
        // the list is filled on a background thread and handed to the adapter on the main one
        waitUntil("the Drive root", () -> current() instanceof DriveFileListFragment
                && indexOfDriveFile(((DriveFileListFragment) current()).files, title) >= 0
                && ((ListView) current().getView().findViewById(R.id.share_dropbox_list)).getAdapter().getCount()
                        > indexOfDriveFile(((DriveFileListFragment) current()).files, title));
        clickRow(R.id.share_dropbox_list, indexOfDriveFile(((DriveFileListFragment) current()).files, title));
        waitUntil("the security screen", () -> current() instanceof ShareSecurityFragment);
        return (ShareSecurityFragment) current();
    }

    /**
     * Runs ExtraEncryptionShareActivity from the intent UserActivity started, up to its finish
     * screen, takes Next, hands the result back and returns the share the server holds.
     */
    private JSONObject passkeyShare(String passkey) throws Exception {
        // waitForStarted drains the started-intent queue, so this must run before anything else
        // reads it.
        ShadowActivity.IntentForResult start = waitForStarted(ExtraEncryptionShareActivity.class);
        assertEquals(passkey, start.intent.getStringExtra("password"));
        ExtraEncryptionShareActivity share = Robolectric.buildActivity(ExtraEncryptionShareActivity.class, start.intent).setup().get();
        // The next button appears only when the encryption and upload have finished.
        waitUntil("the finish screen", () -> share.nextButton.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, share.finishLayout.getVisibility());
        assertEquals(View.GONE, share.inProgressLayout.getVisibility());
        assertEquals("100%", ((TextView) share.findViewById(R.id.extra_encryption_percent)).getText().toString());
        assertTrue(share.subtitleView.getText().toString().contains(passkey));

        share.nextButton.performClick();
        assertTrue(share.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
        // On this result UserActivity starts CopyLinkActivity, which sharedThenCopyLink then waits
        // for.
        shadowOf(activity).receiveResult(start.intent, Activity.RESULT_OK, shadowOf(share).getResultIntent());
        JSONObject stored = sharedThenCopyLink();
        assertEquals("protected", stored.getString("ImageFormat"));
        return stored;
    }

    /** After a share, UserActivity opens CopyLinkActivity with the new share; returns that share. */
    private JSONObject sharedThenCopyLink() throws Exception {
        ShadowActivity.IntentForResult copyLink = waitForStarted(CopyLinkActivity.class);
        assertNotNull(copyLink.intent.getStringExtra("LinkMessage"));
        return ownShare(copyLink.intent.getStringExtra("ShareGuid"));
    }

    private JSONObject ownShare(String guid) throws Exception {
        // Lists all of the signed-in user's shares and searches them one by one for the guid; if
        // none matches, an AssertionError fails the test.
        JSONArray shares = new JSONObject(TelvanixApi.fetchShares(null, null)).getJSONArray("Shares");
        for (int i = 0; i < shares.length(); i++) {
            if (shares.getJSONObject(i).getString("ShareGuid").equals(guid)) return shares.getJSONObject(i);
        }
        throw new AssertionError("the server holds no share " + guid);
    }

    private ShadowActivity.IntentForResult waitForStarted(Class<? extends Activity> cls) throws Exception {
        // A one-element array because the lambda can only capture effectively final locals.
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        waitUntil(cls.getSimpleName() + " started", () -> {
            ShadowActivity.IntentForResult next;
            // Every intent that does not match is taken off the queue and dropped, so an earlier
            // start of another activity class is lost once this runs.
            while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
                if (next.intent.getComponent() != null && next.intent.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private String[] mailTo(String to) {
        // Matches the recipient at index 0 without regard to case and returns the first entry, or
        // null if the outbox has none.
        for (String[] mail : TestServers.backend().outbox()) {
            if (mail[0].equalsIgnoreCase(to)) return mail;
        }
        return null;
    }

    private static String latestDialogMessage() {
        // Reads the message of the newest AlertDialog; it fails if none has been shown.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void setOption(ShareSecurityFragment security, int option, boolean on) {
        // Clicks only when the flag differs, then asserts the fragment's own flag changed, so a
        // button that does not toggle fails here.
        if (security.optionEnabled[option] != on) security.optionButtons[option].performClick();
        assertEquals(on, security.optionEnabled[option]);
    }

    private Fragment current() {
        // The fragment in fragment_container, which each screen replaces in turn.
        return activity.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private void click(int id) {
        current().getView().findViewById(id).performClick();
        // Runs the work the click posted, such as fragment changes, before the caller checks the
        // screen.
        idle();
    }

    private void clickRow(int listId, int position) {
        ListView list = (ListView) current().getView().findViewById(listId);
        // A lookup that returned -1 fails here with a clear assertion rather than an adapter
        // error.
        assertTrue(position >= 0);
        // The position is also passed as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private static int indexOfFile(List<File> files, String name) {
        for (int i = 0; i < files.size(); i++) {
            if (files.get(i).getName().equals(name)) return i;
        }
        return -1;
    }

    private static int indexOfDriveFile(List<com.google.api.services.drive.model.File> files, String title) {
        for (int i = 0; i < files.size(); i++) {
            if (title.equals(files.get(i).getTitle())) return i;
        }
        return -1;
    }

    private static byte[] image(String format) throws Exception {
        // A 40 by 30 RGB image with one coloured pixel, encoded with the JVM's ImageIO in the
        // given format, such as "png" or "jpg".
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        image.setRGB(3, 4, 0xff8800);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    private static void write(File file, byte[] data) throws Exception {
        // Creates the external storage directory first, since it may not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    // ---- a Drive file tapped, then another tab before its token comes ----

    @Test
    public void leavingTheDriveListWhileAFileOpens() throws Exception {
        String title = "away " + System.nanoTime() + ".pdf";
        TestServers.backend().addDriveFile(title, "application/pdf", PDF);
        // Opens the file once to reach the security screen; back then returns to the Drive list.
        openDriveFile(title);
        activity.onBackPressed();
        waitUntil("the Drive list", () -> current() instanceof DriveFileListFragment
                && indexOfDriveFile(((DriveFileListFragment) current()).files, title) >= 0
                && ((ListView) current().getView().findViewById(R.id.share_dropbox_list)).getAdapter().getCount()
                        > indexOfDriveFile(((DriveFileListFragment) current()).files, title));
        ListView list = (ListView) current().getView().findViewById(R.id.share_dropbox_list);
        int position = indexOfDriveFile(((DriveFileListFragment) current()).files, title);
        // The tap is made without idle and the tab is switched at once, so the file's opening is
        // still in progress when the list is left.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        activity.selectTab(1);
        // About two seconds (20 times 100 ms) of idling lets the late work finish; the Receive tab
        // must still be showing afterwards.
        for (int i = 0; i < 20; i++) {
            idle();
            Thread.sleep(100);
        }
        assertTrue(current() instanceof ReceiveHomeFragment);
    }
}
