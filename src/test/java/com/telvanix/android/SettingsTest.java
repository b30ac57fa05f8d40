/*
 * Drives UserActivity under Robolectric against the TestServers backend to check the settings tab
 * and the activity's push, passcode, cloud-link and sign-out handling. Each test begins in setUp,
 * which starts the servers, resets the Drive helper and signs in a new user whose e-mail is kept.
 * Helpers build the activity from an intent (start), open the settings tab and wait for its load
 * (openSettings), click a row and return the fragment now in the container (open), and run child
 * screens such as the passcode lock by hand. The controller and activity fields are shared, so any
 * helper that replaces the activity must set both.
 */
package com.telvanix.android;

import static com.telvanix.android.TestServers.PASSWORD;
import static com.telvanix.android.TestServers.idle;
import static com.telvanix.android.TestServers.latestMessage;
import static com.telvanix.android.TestServers.signIn;
import static com.telvanix.android.TestServers.waitForMessage;
import static com.telvanix.android.TestServers.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract;
import android.webkit.WebView;
import android.widget.TextView;

import com.dropbox.client2.session.AccessTokenPair;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.telvanix.android.auth.Messages;
import com.telvanix.android.utils.AppPrefs;
import com.telvanix.android.utils.DriveServiceHelper;
import com.telvanix.android.utils.DropboxSessionHelper;
import com.telvanix.android.utils.ListEntry;
import com.telvanix.android.utils.TelvanixApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings tab and UserActivity's own jobs, through UserActivity against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * E-mail returned by signIn in setUp; tests that sign in other users log back in with it and
     * PASSWORD.
     */
    private String email;
    /**
     * Replaced by every start call and by recreate; lifecycle steps in helpers go through it, so
     * it must match activity.
     */
    private ActivityController<UserActivity> controller;
    /**
     * Set again after recreate, because the controller then holds a new activity object.
     */
    private UserActivity activity;

    /**
     * Servers come first so that signIn has a backend to register with, and the Drive helper is
     * reset so the Drive link test starts from its reset state.
     */
    @Before
    public void setUp() throws Exception {
        TestServers.startForUserActivity();
        DriveServiceHelper.clear();
        email = signIn("Ann", "Lee");
    }

    // ---- 1. account, version and switches ----

    @Test
    public void settingsShowsAccountVersionAndSwitches() throws Exception {
        // changed on the server after sign-in: only SettingsLoadTask's fetch brings it in
        assertEquals("OK", TelvanixApi.setEmailNotifications(false));
        // The switch must come to match the value set on the server above, not its checked
        // default, which shows the fetched settings were applied.
        SettingsFragment settings = openSettings();
        waitUntil(() -> !settings.emailNotiSwitch.isChecked());

        // The name row shows the first and last name joined by a space.
        assertEquals(email, text(R.id.setting_email));
        assertEquals("Ann Lee", text(R.id.setting_name));
        assertEquals(activity.getString(R.string.text_version, Messages.appVersion), text(R.id.settings_version));
        // Without this, an empty version would let the previous check pass on the bare format
        // text.
        assertFalse(Messages.appVersion.isEmpty());
        // A new user has no passcode and no Dropbox or Drive link, so both rows show their link
        // texts.
        assertFalse(settings.passcodeSwitch.isChecked());
        assertEquals(activity.getString(R.string.text_link_dropbox), text(R.id.setting_unlink_dropbox_title));
        assertEquals(activity.getString(R.string.text_link_google_drive), text(R.id.setting_unlink_google_drive_title));
    }

    // ---- 2. name and password ----

    @Test
    public void changeName() throws Exception {
        openSettings();
        // The row click replaces the settings in the container; the name page starts filled with
        // the current first name.
        ChangeNameFragment page = open(R.id.setting_change_name);
        assertEquals("Ann", page.firstNameField.getText().toString());

        // An empty first name must produce the empty-first-name error message.
        page.firstNameField.setText("");
        activity.findViewById(R.id.change_name_submit_button).performClick();
        assertTrue(latestMessage().contains(activity.getString(R.string.message_register_error_empty_firstname)));

        page.firstNameField.setText("Bo");
        page.lastNameField.setText("Kim");
        activity.findViewById(R.id.change_name_submit_button).performClick();
        waitForMessage(activity.getString(R.string.message_change_name_success));
        // The cached full name changes on success, and fetchUserInfo then shows the server stored
        // it too.
        assertEquals("Bo Kim", TelvanixApi.getFullName());
        assertEquals("OK", TelvanixApi.fetchUserInfo());
        assertEquals("Bo Kim", TelvanixApi.getFullName());

        // closing the message goes back to the settings
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle lets the return to the settings run before the container is checked.
        idle();
        assertTrue(container() instanceof SettingsFragment);
    }

    @Test
    public void changePassword() throws Exception {
        openSettings();
        ChangePasswordFragment page = open(R.id.setting_change_pw);

        // The new password is filled in, so the empty-field message can only come from the empty
        // old password.
        page.oldPassword.setText("");
        page.newPassword.setText("better456");
        activity.findViewById(R.id.changePW_submit_button).performClick();
        assertTrue(latestMessage().contains(activity.getString(R.string.message_change_password_error_empty)));

        page.oldPassword.setText("wrong0000");
        activity.findViewById(R.id.changePW_submit_button).performClick();
        // For a wrong current password, the server's own error text is shown.
        waitForMessage("Error: The current password is not correct");

        page.oldPassword.setText(PASSWORD);
        activity.findViewById(R.id.changePW_submit_button).performClick();
        waitForMessage(activity.getString(R.string.message_change_password_success));
        // After the change only the new password logs in; the old one gets an Error reply.
        assertTrue(TelvanixApi.login(email, PASSWORD).startsWith("Error"));
        assertEquals("OK", TelvanixApi.login(email, "better456"));
    }

    // ---- 3. e-mail and push notifications ----

    @Test
    public void emailNotificationsToggleOnTheServer() throws Exception {
        SettingsFragment settings = openSettings();
        // A new user starts with e-mail notifications on.
        assertTrue(settings.emailNotiSwitch.isChecked());

        // One click turns them off; the toast, Messages.emailNotificationsEnabled and the server's
        // IsEmailNotificationEnabled must all agree.
        settings.emailNotiSwitch.performClick();
        waitUntil(() -> ShadowToast.showedToast(activity.getString(R.string.message_email_notification_off)));
        assertFalse(Messages.emailNotificationsEnabled);
        assertEquals("OK", TelvanixApi.fetchUserInfo());
        assertFalse(TelvanixApi.getUser().getBoolean("IsEmailNotificationEnabled"));
    }

    @Test
    public void pushToggleSubscribesTheUsersChannel() throws Exception {
        SettingsFragment settings = openSettings();
        // The channel is the Sharebox_ prefix followed by the user's GUID.
        String channel = "Sharebox_" + TelvanixApi.getUserGuid();

        // Turning push on must record the channel in Messages and add it to the Parse
        // installation's channels list.
        settings.pushNotiSwitch.performClick();
        waitUntil(() -> channel.equals(Messages.pushChannel));
        assertTrue(Messages.pushEnabled);
        assertTrue(ShadowToast.showedToast("Push notification is enabled"));
        assertTrue(ParseInstallation.getCurrentInstallation().getList("channels").contains(channel));

        // Parse reporting a failure leaves the channel recorded
        new PushUnsubscribeCallback(activity, true).done(new ParseException(ParseException.CONNECTION_FAILED, "offline"));
        assertEquals(channel, Messages.pushChannel);

        settings.pushNotiSwitch.performClick();
        // The channel is expected to become empty rather than null, since isEmpty is called on it.
        waitUntil(() -> Messages.pushChannel.isEmpty());
        assertFalse(Messages.pushEnabled);
        assertTrue(ShadowToast.showedToast("Push notification is disabled"));
    }

    // ---- 4. passcode on and off ----

    @Test
    public void passcodeOnAndOffFromSettings() throws Exception {
        SettingsFragment settings = openSettings();

        // Switching on starts the lock screen, where the same code is typed twice to set it.
        settings.passcodeSwitch.performClick();
        runPasscodeScreen(1, 1, "1357", "1357");
        assertTrue(Messages.passcodeSet);
        waitUntil(() -> settings.passcodeSwitch.isChecked());

        settings.passcodeSwitch.performClick();
        // Switching off starts the lock with another mode and request code; one correct entry
        // removes the passcode.
        runPasscodeScreen(3, 10, "1357");
        assertFalse(Messages.passcodeSet);
        // Selecting the tab again builds a new SettingsFragment, whose finished load must show the
        // switch off.
        activity.selectTab(3);
        SettingsFragment again = (SettingsFragment) container();
        waitUntil(() -> again.settingsTask.getStatus() == android.os.AsyncTask.Status.FINISHED);
        assertFalse(again.passcodeSwitch.isChecked());
        // the verify result is not taken for a camera picture
        assertFalse(ShadowToast.showedToast(activity.getString(R.string.message_upload_camera_error)));
    }

    // ---- 5. feedback and tell friends ----

    @Test
    public void sendFeedback() throws Exception {
        openSettings();
        FeedbackFragment page = open(R.id.setting_feedback);
        // Comparing with the count before sending keeps the check independent of feedback the
        // backend already holds.
        int before = TestServers.backend().feedback().size();

        page.textBox.setText("");
        activity.findViewById(R.id.feedback_submit).performClick();
        // Empty text gives the error message and leaves the submit button enabled for another try.
        assertEquals(activity.getString(R.string.message_feedback_error_empty), latestMessage());
        assertTrue(activity.findViewById(R.id.feedback_submit).isEnabled());

        page.textBox.setText("Works well " + email);
        activity.findViewById(R.id.feedback_submit).performClick();
        waitForMessage(activity.getString(R.string.message_feedback_success));
        List<JSONObject> feedback = TestServers.backend().feedback();
        assertEquals(before + 1, feedback.size());
        // The newest stored entry must carry the exact text under Message.
        assertEquals("Works well " + email, feedback.get(feedback.size() - 1).getString("Message"));
    }

    @Test
    public void tellFriendsWithSuggestionsAndReplies() throws Exception {
        // A contacts provider with one row makes that contact's address the only suggestion at
        // first.
        StandInProvider.register(ContactsContract.AUTHORITY, new Object[] {1, "Carl Cole", null, "carl@example.com", 1});
        // A nanoTime suffix gives an address the backend has not seen, so it is answered as a new
        // single user.
        String fresh = "friend" + System.nanoTime() + "@example.com";
        openSettings();

        TellFriendsFragment page = open(R.id.setting_tell_friends);
        assertEquals(Collections.singletonList("carl@example.com"), suggestions(page));
        invite(page, "carl@example.com, " + fresh);
        // the typed addresses leave the suggestions
        assertEquals(Collections.emptyList(), suggestions(page));
        // Only the new address stays in the field for the sends below.
        page.addressInput.setText(fresh);
        // an empty message is refused with a toast, and nothing is sent
        page.messageInput.setText("");
        // An empty message is reported with a toast rather than a dialog, so the toast text is
        // checked.
        send();
        assertEquals(activity.getString(R.string.message_error_tell_friends_no_message), ShadowToast.getTextOfLatestToast());
        page.messageInput.setText(R.string.text_tell_friends_default_msg);
        send();
        waitForMessage(activity.getString(R.string.message_tell_friends_new_single_user, fresh));
        // The first element of lastMail is expected to be the recipient.
        assertEquals(fresh, TestServers.lastMail()[0]);

        // the address sent to is suggested next time
        page = reopenTellFriends();
        // The address sent to is now suggested after the contact, in that order.
        assertEquals(Arrays.asList("carl@example.com", fresh), suggestions(page));
        // A second invitation to the same address is answered as an already invited user.
        invite(page, fresh);
        send();
        waitForMessage(activity.getString(R.string.message_tell_friends_invited_user, fresh));

        page = reopenTellFriends();
        // Inviting the signed-in user's own e-mail is answered as a registered user.
        invite(page, email);
        send();
        waitForMessage(activity.getString(R.string.message_tell_friends_registered_user, email));
    }

    // ---- 6. terms, acceptable use, privacy ----

    @Test
    public void policyPagesInWebView() throws Exception {
        openSettings();
        // rows and pages are parallel arrays: the row at index i must load a URL ending with
        // pages[i].
        int[] rows = {R.id.setting_terms, R.id.setting_use, R.id.setting_policy};
        String[] pages = {"/Home/TermsOfUsage", "/Home/AcceptableUse", "/Home/PrivacyPolicy"};
        for (int i = 0; i < rows.length; i++) {
            WebViewFragment page = open(rows[i]);
            WebView web = (WebView) page.getView().findViewById(R.id.webView);
            assertTrue(shadowOf(web).getLastLoadedUrl().endsWith(pages[i]));
            // Back must return to the settings before the next row is clicked, since the rows
            // belong to the settings view.
            activity.onBackPressed();
            idle();
            assertTrue(container() instanceof SettingsFragment);
        }
    }

    // ---- 7. Dropbox and Google Drive ----

    @Test
    public void linkAndUnlinkDropbox() throws Exception {
        openSettings();
        // The click starts the Dropbox sign-in; the lifecycle round trip back to resume stands for
        // returning from it, after which the link must be complete.
        activity.findViewById(R.id.setting_unlink_dropbox).performClick();
        // back from the Dropbox sign-in
        controller.pause().stop().restart().start().resume();
        idle();
        // Linking keeps a token under the user's e-mail and switches the row title to the unlink
        // text.
        assertTrue(DropboxSessionHelper.isLinked());
        assertNotNull(AppPrefs.getDropboxToken(email));
        assertEquals(activity.getString(R.string.text_unlink_dropbox), text(R.id.setting_unlink_dropbox_title));

        // A second click asks for confirmation; the positive button unlinks, drops the token and
        // brings back the link text.
        activity.findViewById(R.id.setting_unlink_dropbox).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(DropboxSessionHelper.isLinked());
        assertNull(AppPrefs.getDropboxToken(email));
        assertEquals(activity.getString(R.string.text_link_dropbox), text(R.id.setting_unlink_dropbox_title));
    }

    @Test
    public void unlinkDropboxLinkedBeforeARestart() throws Exception {
        // a token kept from an earlier run: no Dropbox session is open yet
        AppPrefs.saveDropboxToken(new AccessTokenPair("old-key", "old-secret"), email);
        // The unlink title has to come from the saved token alone, as no session was opened.
        openSettings();
        assertEquals(activity.getString(R.string.text_unlink_dropbox), text(R.id.setting_unlink_dropbox_title));

        // Unlinking from the saved token alone must still remove it.
        activity.findViewById(R.id.setting_unlink_dropbox).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(AppPrefs.getDropboxToken(email));
        assertEquals(activity.getString(R.string.text_link_dropbox), text(R.id.setting_unlink_dropbox_title));
    }

    @Test
    public void linkAndUnlinkGoogleDrive() throws Exception {
        openSettings();
        activity.findViewById(R.id.setting_unlink_google_drive).performClick();
        // The account picker is started for a result with request code 7, which receiveResult must
        // echo.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(7, picker.requestCode);
        // Pausing first delivers the result as on a return from the picker; resume then continues
        // the link.
        controller.pause();
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "ann.lee@gmail.com"));
        controller.resume();
        // The Drive link completes asynchronously, so the title is polled until it shows the
        // unlink text.
        waitUntil(() -> activity.getString(R.string.text_unlink_google_drive).equals(text(R.id.setting_unlink_google_drive_title)));
        assertTrue(DriveServiceHelper.isReady());

        activity.findViewById(R.id.setting_unlink_google_drive).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(DriveServiceHelper.isReady());
        assertEquals(activity.getString(R.string.text_link_google_drive), text(R.id.setting_unlink_google_drive_title));
    }

    // ---- 8. sign out ----

    @Test
    public void signOut() throws Exception {
        openSettings();
        // Sign-out asks for confirmation; accepting ends the session, drops the saved token and
        // starts HomePage.
        activity.findViewById(R.id.setting_logout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(TelvanixApi.isLoggedIn());
        assertNull(AppPrefs.getToken());
        assertEquals(HomePage.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- 9. push dialogs ----

    @Test
    public void shareReceivedPushOpensTheShare() throws Exception {
        // The first user's e-mail is kept before signIn switches the session to a sender.
        String me = email;
        signIn("Sam", "Send");
        // The sender shares a note with the first user, who is then logged back in to receive the
        // push.
        String guid = shareNote("Minutes", me);
        TelvanixApi.login(me, PASSWORD);

        start(push("ShareReceived", "shareguid", guid));
        // Either a confirmation dialog comes first or ViewerActivity starts at once; both paths
        // must end with the viewer started.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null || viewerStarted());
        if (!viewerStarted()) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitUntil(this::viewerStarted);
        }
    }

    @Test
    public void trackPushOpensTheShareDetails() throws Exception {
        // Sent to an unknown reader, so the current user owns the share whose details the push
        // opens.
        String guid = shareNote("Plans", "reader" + System.nanoTime() + "@example.com");
        start(push("TrackViewFirstTime", "shareguid", guid, "userguid", TelvanixApi.getUserGuid()));
        // The push goes straight to TrackInfoFragment, with the share GUID as its ShareGuid
        // argument.
        TrackInfoFragment details = (TrackInfoFragment) container();
        assertEquals(guid, details.getArguments().getString("ShareGuid"));
        // The details load shows a progress dialog, which must close.
        waitUntil(() -> !details.progressDialog.isShowing());
    }

    @Test
    public void forwardRequestsApprovedAndDeclined() throws Exception {
        // The owner shares with the reader, who then asks to forward the share to two new
        // addresses.
        String owner = email, reader = signIn("Rita", "Read"), third = "third" + System.nanoTime() + "@example.com",
                fourth = "fourth" + System.nanoTime() + "@example.com";
        TelvanixApi.login(owner, PASSWORD);
        String guid = shareNote("Report", reader);
        TelvanixApi.login(reader, PASSWORD);
        // Each forward request yields its own ShareForwardGuid, which the owner's push dialog
        // answers.
        String approved = forwardGuid(TelvanixApi.forwardShare(reader, guid, "please", Collections.singletonList(third)));
        String declined = forwardGuid(TelvanixApi.forwardShare(reader, guid, "please", Collections.singletonList(fourth)));
        // Back as owner, who gets and answers both requests.
        TelvanixApi.login(owner, PASSWORD);

        answerRequest("ForwardRequest", approved, DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> ShadowToast.showedToast(activity.getString(R.string.message_forward_approve)));
        answerRequest("ForwardRequest", declined, DialogInterface.BUTTON_NEGATIVE);
        // A decline has no toast to wait for, so the latest loading dialog is waited on instead.
        waitForTask();

        // Only the approved address appears in the track details, and the declined request can no
        // longer be approved.
        String details = TelvanixApi.getTrackDetails(guid);
        assertTrue(details.contains(third));
        assertFalse(details.contains(fourth));
        assertTrue(TelvanixApi.respondToForward(declined, true).startsWith("Error"));
    }

    @Test
    public void accessRequestsApprovedAndDeclined() throws Exception {
        // signIn returns each new user's e-mail; the asker and one other user each ask for access
        // to the owner's share.
        String owner = email, asker = signIn("Ada", "Ask"), other = signIn("Olaf", "Other");
        TelvanixApi.login(owner, PASSWORD);
        String guid = shareNote("Budget", "someone" + System.nanoTime() + "@example.com");
        TelvanixApi.login(asker, PASSWORD);
        // The ShareForwardGuid from the request reply identifies that request in the push.
        String approved = new JSONObject(TelvanixApi.requestShareAccess(guid)).getJSONObject("ShareForward").getString("ShareForwardGuid");
        TelvanixApi.login(other, PASSWORD);
        String declined = new JSONObject(TelvanixApi.requestShareAccess(guid)).getJSONObject("ShareForward").getString("ShareForwardGuid");
        TelvanixApi.login(owner, PASSWORD);

        answerRequest("AccessRequest", approved, DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> ShadowToast.showedToast(activity.getString(R.string.message_access_request_approve)));
        answerRequest("AccessRequest", declined, DialogInterface.BUTTON_NEGATIVE);
        waitForTask();

        // The declined request can no longer be approved, and only the approved asker is listed.
        assertTrue(TelvanixApi.respondToAccessRequest(declined, true).startsWith("Error"));
        String details = TelvanixApi.getTrackDetails(guid);
        assertTrue(details.contains(asker));
        assertFalse(details.contains(other));
    }

    @Test
    public void broadcastPushes() throws Exception {
        // A BroadcastUrl push shows its alert text; accepting opens the url with ACTION_VIEW.
        start(push("BroadcastUrl", "title", "New", "alert", "Read the news", "url", "https://news.example/today"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Read the news", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://news.example/today"), view.getData());

        // A BroadcastNews push shows a dialog with the push title and alert, and no button is
        // pressed.
        start(push("BroadcastNews", "title", "Hello", "alert", "Maintenance tonight"));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Hello", shadowOf(dialog).getTitle().toString());
        assertEquals("Maintenance tonight", shadowOf(dialog).getMessage().toString());
    }

    // ---- 10. replies that come after their screen is left ----

    @Test
    public void repliesAfterTheirScreenIsLeftShowNothing() throws Exception {
        start(new Intent(RuntimeEnvironment.getApplication(), UserActivity.class));
        // The valid token is kept so the session can be restored after the failing load.
        String token = AppPrefs.getToken();
        // a session the server no longer knows: the settings load fails, and the tab is left before its reply is handled
        TelvanixApi.setSession("expired", TelvanixApi.getUser());
        activity.selectTab(3);
        SettingsFragment settings = (SettingsFragment) container();
        // get() blocks until the load task ends, so its Error result is known before the tab is
        // left.
        assertTrue(String.valueOf(settings.settingsTask.get()).startsWith("Error"));
        // With the session restored, the tab is left and idle runs the pending reply while the
        // settings are no longer shown.
        TelvanixApi.setSession(token, TelvanixApi.getUser());
        activity.selectTab(2);
        idle();

        // a rename left with back while it runs
        activity.selectTab(3);
        ChangeNameFragment page = open(R.id.setting_change_name);
        page.firstNameField.setText("Di");
        page.lastNameField.setText("Roe");
        activity.findViewById(R.id.change_name_submit_button).performClick();
        // Back comes right after submit, so the rename finishes after its page is gone.
        activity.onBackPressed();
        // The rename still reaches the server, and the container stays on the settings.
        waitUntil(() -> "Di Roe".equals(TelvanixApi.getFullName()));
        assertTrue(container() instanceof SettingsFragment);
    }

    @Test
    public void repliesAfterARotationShowNothing() throws Exception {
        SettingsFragment settings = openSettings();
        // The toggle's task is still running when recreate replaces the activity.
        settings.emailNotiSwitch.performClick();
        rotateUntilTheTaskEnds();
        // The setting still changes even though its reply arrives after the rotation.
        assertFalse(Messages.emailNotificationsEnabled);

        // With no rows given, the contacts provider offers no suggestions.
        StandInProvider.register(ContactsContract.AUTHORITY);
        // The recreated activity needs the settings tab selected again.
        activity.selectTab(3);
        TellFriendsFragment page = open(R.id.setting_tell_friends);
        String fresh = "friend" + System.nanoTime() + "@example.com";
        invite(page, fresh);
        send();
        rotateUntilTheTaskEnds();
        // The invitation mail is still sent across the rotation.
        assertEquals(fresh, TestServers.lastMail()[0]);
    }

    // ---- helpers ----

    private static String shareNote(String subject, String recipient) throws Exception {
        // Shares a text note with one recipient and returns the ShareGuid of the reply's Share
        // object.
        String reply = TelvanixApi.shareNote(-1, subject, Collections.singletonList(recipient), "Note", "text of " + subject,
                false, new ArrayList<String>());
        return new JSONObject(reply).getJSONObject("Share").getString("ShareGuid");
    }

    private static String forwardGuid(String reply) throws Exception {
        // Takes the GUID of the first entry in the reply's ShareForward array; each call here
        // forwards to one address.
        return new JSONObject(reply).getJSONArray("ShareForward").getJSONObject(0).getString("ShareForwardGuid");
    }

    /**
     * pairs alternates keys and values and must have an even length; for example
     * push("BroadcastNews", "title", "Hello") puts type BroadcastNews and title Hello into the
     * JSON carried by the PARSE DATA extra.
     */
    private static Intent push(String type, String... pairs) throws Exception {
        JSONObject data = new JSONObject().put("type", type);
        for (int i = 0; i < pairs.length; i += 2) {
            data.put(pairs[i], pairs[i + 1]);
        }
        return new Intent(RuntimeEnvironment.getApplication(), UserActivity.class).putExtra("PARSE DATA", data.toString());
    }

    /**
     * Starts the activity on a request push addressed to the current user, checks that the dialog
     * shows the push's alert text and presses the given button.
     */
    private void answerRequest(String type, String requestGuid, int button) throws Exception {
        start(push(type, "userguid", TelvanixApi.getUserGuid(), "title", "Request", "alert", "Someone asks", "shareforwardguid", requestGuid));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Someone asks", shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
    }

    /**
     * setup runs the activity through resume; idle then runs posted work before the caller looks
     * at it.
     */
    private void start(Intent intent) throws Exception {
        controller = Robolectric.buildActivity(UserActivity.class, intent).setup();
        activity = controller.get();
        idle();
    }

    /**
     * Tab 3 holds the settings; waiting for settingsTask to finish means the fields already show
     * loaded values.
     */
    private SettingsFragment openSettings() throws Exception {
        start(new Intent(RuntimeEnvironment.getApplication(), UserActivity.class));
        activity.selectTab(3);
        SettingsFragment settings = (SettingsFragment) container();
        waitUntil(() -> settings.settingsTask.getStatus() == android.os.AsyncTask.Status.FINISHED);
        return settings;
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T open(int row) throws Exception {
        activity.findViewById(row).performClick();
        idle();
        return (T) container();
    }

    /**
     * Closes the result dialog of the last send, which returns to the settings, then opens Tell
     * Friends again so its suggestions reload.
     */
    private TellFriendsFragment reopenTellFriends() throws Exception {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(container() instanceof SettingsFragment);
        return open(R.id.setting_tell_friends);
    }

    /**
     * Focusing the address field must leave its text black before the addresses are typed.
     */
    private void invite(TellFriendsFragment page, String addresses) {
        page.addressInput.requestFocus();
        assertEquals(Color.BLACK, page.addressInput.getCurrentTextColor());
        page.addressInput.setText(addresses);
    }

    private void send() {
        activity.findViewById(R.id.tell_friends_send_button).performClick();
    }

    /**
     * Each adapter entry's path holds a suggested address.
     */
    private static List<String> suggestions(TellFriendsFragment page) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < page.contactAdapter.getCount(); i++) {
            out.add(((ListEntry) page.contactAdapter.getItem(i)).path);
        }
        return out;
    }

    /**
     * Checks the REQUEST extra and request code of the started PasscodeLockActivity, runs it as
     * its own activity, types every code digit by digit, and hands its result back to
     * UserActivity.
     */
    private void runPasscodeScreen(int mode, int requestCode, String... codes) throws Exception {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PasscodeLockActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(mode, request.intent.getIntExtra("REQUEST", 0));
        assertEquals(requestCode, request.requestCode);
        // Pausing and stopping mirror the user leaving for the lock screen before it is created.
        controller.pause().stop();
        ActivityController<PasscodeLockActivity> lock = Robolectric.buildActivity(PasscodeLockActivity.class, request.intent).setup();
        int[] digits = {R.id.passcode_btn0, R.id.passcode_btn1, R.id.passcode_btn2, R.id.passcode_btn3, R.id.passcode_btn4,
                R.id.passcode_btn5, R.id.passcode_btn6, R.id.passcode_btn7, R.id.passcode_btn8, R.id.passcode_btn9};
        for (String code : codes) {
            for (char c : code.toCharArray()) {
                // c - '0' picks the button for a digit, for example '7' gives passcode_btn7, so
                // codes may contain only the digits 0 to 9.
                lock.get().findViewById(digits[c - '0']).performClick();
                idle();
            }
        }
        // The lock must finish by itself once the codes are accepted, or there is no result to
        // hand back.
        assertTrue(lock.get().isFinishing());
        ShadowActivity done = shadowOf(lock.get());
        // The result is delivered between start and resume, as on a return from the lock screen.
        controller.restart().start();
        shadowOf(activity).receiveResult(request.intent, done.getResultCode(), done.getResultIntent());
        controller.resume();
        idle();
    }

    private boolean viewerStarted() {
        // peek leaves the intent in the queue, so waitUntil can call this again and again.
        Intent next = shadowOf(activity).peekNextStartedActivity();
        return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(ViewerActivity.class.getName());
    }

    private Fragment container() {
        // The fragment now in the container, used to tell which screen is shown.
        return activity.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private String text(int id) {
        // The shown text of a TextView in the current activity.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The device turns while the latest task runs; then until its loading dialog closes. */
    private void rotateUntilTheTaskEnds() throws Exception {
        // Taken before recreate, so the waiting is on the dialog of the task that was already
        // running.
        Dialog loading = ShadowDialog.getLatestDialog();
        controller.recreate();
        activity = controller.get();
        waitUntil(() -> !loading.isShowing());
    }

    /** Until the latest task's loading dialog closes. */
    private static void waitForTask() throws Exception {
        // Takes the dialog shown last, which callers expect to belong to the task just started.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitUntil(() -> !loading.isShowing());
    }
}
