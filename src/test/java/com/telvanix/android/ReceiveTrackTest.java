/*
 * Drives UserActivity under Robolectric through the Receive and Track tabs, the share details
 * screen and the older TrackFragment. Each test prepares shares straight through TelvanixApi while
 * signed in as the sender, then signs in as the receiver before the screen starts. TestServers
 * supplies accounts, sign-in, waits and message reads, and the helpers at the bottom start the
 * activity, open tabs and rows, and deliver real touch events so the swipe listener sees whole
 * gestures. Because the Messages fields are static, setUp and tearDown reset the ones the tests
 * change.
 */
package com.telvanix.android;

import static com.telvanix.android.TestServers.account;
import static com.telvanix.android.TestServers.idle;
import static com.telvanix.android.TestServers.latestMessage;
import static com.telvanix.android.TestServers.signIn;
import static com.telvanix.android.TestServers.waitForMessage;
import static com.telvanix.android.TestServers.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.telvanix.android.auth.Messages;
import com.telvanix.android.utils.AppPrefs;
import com.telvanix.android.utils.TelvanixApi;
import com.telvanix.android.utils.TelvanixCache;
import com.telvanix.android.utils.TelvanixWebService;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The Receive and Track tabs, through UserActivity against the backend replacement and the NTP responder. */
@RunWith(RobolectricTestRunner.class)
public class ReceiveTrackTest {
    /**
     * Email addresses returned by account, used both to sign in and as share recipients.
     */
    private String sender, receiver;
    /**
     * Set by start, or directly by a test that needs its own intent; tests pause and resume the
     * activity through it.
     */
    private ActivityController<UserActivity> controller;
    private UserActivity activity;

    @Before
    public void setUp() throws Exception {
        TestServers.startForUserActivity();
        // A static setting, so a value left by showInactiveSwitchBringsDisabledReceivesIn would
        // otherwise change which shares later tests see.
        Messages.showInactive = false;
        sender = account("Sam", "Send");
        receiver = account("Rita", "Receive");
    }

    @After
    public void tearDown() {
        // Points the clock check back at the single loopback responder, because
        // clockThatIsOffIsToldAndBlocksOpening replaces this static array.
        Messages.timeServers = new String[] {"127.0.0.1"};
        Messages.showInactive = false;
    }

    // ---- Receive tab ----

    @Test
    public void receiveListCacheClockCheckPagingSearchAndBadge() throws Exception {
        signIn(sender);
        // -1 seconds makes a never-destructing share; it is sent first, so it is the oldest.
        String never = shareNote("forever.txt", -1, receiver);
        // Fifty more shares of ten minutes each give the receiver one more share than a page of 50
        // holds.
        for (int i = 1; i <= 50; i++) {
            shareNote("note " + i + ".txt", 600, receiver);
        }
        signIn(receiver);
        // A stored list with one item that the server never sent is written before the activity
        // starts, so the tab can show it before any fetch answers.
        AppPrefs.setReceive(receiver, "[" + receiveItem("cached.txt") + "]");

        start();
        ReceiveHomeFragment tab = (ReceiveHomeFragment) container();
        // the stored list shows while the clock is checked
        assertEquals(1, tab.shares.size());
        assertEquals("cached.txt", tab.shares.get(0).getString("DocumentPath"));

        // after the clock check: the newest page of 50 replaces it, the tail is fetched when the list reaches it
        waitUntil(() -> tab.cachedShares.size() == 50 && !tab.fetchingPage);
        // Newest first: the last note shared heads the list.
        assertEquals("note 50.txt", tab.cachedShares.get(0).getString("DocumentPath"));
        ListView list = (ListView) activity.findViewById(R.id.receive_home_list);
        // Selecting the last row scrolls the list to its end, which asks for the next page.
        list.setSelection(tab.adapter.getCount() - 1);
        waitUntil(() -> tab.cachedShares.size() == 51 && !tab.fetchingPage);
        // The share sent first is the oldest, so it alone makes up the second page.
        assertEquals(never, tab.cachedShares.get(50).getString("ShareGuid"));
        // The stored list now holds both pages.
        assertEquals(51, new JSONArray(AppPrefs.getReceive(receiver)).length());
        // the never-destructing one is not counted
        assertEquals("50", badge());

        // Matching ignores case, and the dot keeps "note 40.txt" through "note 49.txt" from
        // matching, so only "note 4.txt" remains.
        tab.searchBox.setText("NOTE 4.");
        idle();
        assertEquals(1, tab.adapter.getCount());
        // The sender's full name in lower case matches all 51 rows, so the search also covers the
        // sender's name.
        tab.searchBox.setText("sam send");
        idle();
        assertEquals(51, tab.adapter.getCount());
        // The clear button empties the search box and with it the filter.
        activity.findViewById(R.id.receive_home_search_clear).performClick();
        idle();
        assertEquals("", tab.searchBox.getText().toString());

        // away from the Receive tab the activity counts the badge itself
        activity.selectTab(2);
        // With the Track tab selected, a new share arrives and the pause and resume below make the
        // activity count again, raising the badge from 50 to 51.
        signIn(sender);
        shareNote("one more.txt", 600, receiver);
        signIn(receiver);
        controller.pause().resume();
        waitUntil(() -> "51".equals(badge()));
    }

    @Test
    public void clockThatIsOffIsToldAndBlocksOpening() throws Exception {
        // The responder runs ten minutes ahead, and the clock check is pointed only at it.
        DatagramSocket skewed = skewedTimeServer(Duration.ofMinutes(10));
        try {
            Messages.timeServers = new String[] {"127.0.0.2"};
            signIn(sender);
            shareNote("late.txt", 600, receiver);
            signIn(receiver);

            start();
            ReceiveHomeFragment tab = (ReceiveHomeFragment) container();
            // The list still loads while the clock is wrong; only a toast reports it.
            waitUntil(() -> tab.cachedShares.size() == 1 && tab.shares.size() == 1);
            assertEquals(activity.getString(R.string.message_error_incorrect_time), ShadowToast.getTextOfLatestToast());

            // Opening is blocked, and the same message comes back as a dialog instead of the
            // viewer.
            clickRow(R.id.receive_home_list, 0);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(activity.getString(R.string.message_error_incorrect_time), shadowOf(dialog).getMessage().toString());
            // The negative button starts a view intent, and nothing is started after it, so the
            // viewer never runs.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idle();
            Intent guide = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, guide.getAction());
            assertNull(shadowOf(activity).getNextStartedActivity());
        } finally {
            // Closing the socket ends the responder's loop and frees its port for later tests.
            skewed.close();
        }
    }

    @Test
    public void openReceivedShareAsksOnFirstViewThenStartsTheViewer() throws Exception {
        signIn(sender);
        String guid = shareNote("plan.txt", 600, receiver);
        signIn(receiver);
        start();
        ReceiveHomeFragment tab = (ReceiveHomeFragment) container();
        waitUntil(() -> tab.shares.size() == 1);

        // The first open asks before anything starts, and the prompt names the sender.
        clickRow(R.id.receive_home_list, 0);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(prompt).getMessage().toString().contains("Sam Send"));
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // Started for a result with request code 5, carrying the share's id, its 600 seconds left
        // and the sender's email.
        ShadowActivity.IntentForResult viewer = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ViewerActivity.class.getName(), viewer.intent.getComponent().getClassName());
        assertEquals(5, viewer.requestCode);
        assertEquals(guid, viewer.intent.getStringExtra("GUID"));
        assertEquals(600L, viewer.intent.getLongExtra("TIME LEFT", 0));
        assertEquals(sender, viewer.intent.getStringExtra("SENDER EMAIL"));
    }

    @Test
    public void openingIsRefusedOnADeviceWithoutSerial() throws Exception {
        signIn(sender);
        shareNote("plan.txt", 600, receiver);
        signIn(receiver);
        start();
        ReceiveHomeFragment tab = (ReceiveHomeFragment) container();
        waitUntil(() -> tab.shares.size() == 1);
        // The serial changes only after the list has loaded, so only the open is refused.
        TestServers.setSerial("unknown");

        clickRow(R.id.receive_home_list, 0);
        // The message is the emulator warning, and no viewer follows it.
        assertEquals(activity.getString(R.string.message_security_emulator), latestMessage());
        idle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void shareForSomeoneElseGoesThroughTheRequestAccessFlow() throws Exception {
        signIn(sender);
        // Shared to a third address, so the receiver is not a recipient; the "Yes" argument goes
        // with the forwarding-allowed prompt asserted below.
        String reply = TelvanixApi.shareNoteToRecipient(600, "open.txt", "third@example.com", "Note", "hi", false, "Yes",
                new ArrayList<String>());
        String guid = new JSONObject(reply).getJSONObject("Share").getString("ShareGuid");
        signIn(receiver);
        // the share's link, as HomePage and LoginActivity hand it on
        controller = Robolectric.buildActivity(UserActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserActivity.class).putExtra("CUSTOMURL GUID", guid)).setup();
        // The activity receives the share's guid under "CUSTOMURL GUID" and asks about it without
        // any tap.
        activity = controller.get();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The 600 seconds appear in the prompt as ten minutes.
        assertEquals(activity.getString(R.string.message_customurl_note_forwarding_yes, "10 minutes"), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // approved at once (forwarding allowed): after the pause the clock is checked and the viewer starts
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // Started with startActivity, not for a result, and marked as coming from a link.
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(guid, viewer.getStringExtra("GUID"));
        assertTrue(viewer.getBooleanExtra("FROM URL", false));

        // back from the viewer, the link is not opened again
        ShadowAlertDialog.reset();
        // ShadowAlertDialog.reset just before forgets the earlier dialog, so the null check below
        // sees only dialogs raised after this resume.
        controller.pause().resume();
        // About three seconds of idling and sleeping give any background request time to answer
        // before the check.
        for (int i = 0; i < 30; i++) {
            idle();
            Thread.sleep(100);
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void swipeDeletesAReceivedShare() throws Exception {
        signIn(sender);
        // keep.txt goes first, so the newer drop.txt sits in row 0 and is the one removed.
        String kept = shareNote("keep.txt", 600, receiver);
        shareNote("drop.txt", 600, receiver);
        signIn(receiver);
        start();
        ReceiveHomeFragment tab = (ReceiveHomeFragment) container();
        waitUntil(() -> tab.shares.size() == 2);
        ListView list = (ListView) activity.findViewById(R.id.receive_home_list);
        idle();

        View delete = swipeOpen(list, 0, R.id.receive_item_delete_btn);
        // The tap travels through the window, so it reaches the now clickable button.
        tap(delete);
        // The success message comes as a dialog whose positive button closes it.
        waitForMessage(activity.getString(R.string.message_delete_success));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // The share is gone from the list, from the stored list and from the server alike.
        assertEquals(1, tab.shares.size());
        assertEquals(kept, tab.shares.get(0).getString("ShareGuid"));
        assertEquals(1, new JSONArray(AppPrefs.getReceive(receiver)).length());
        JSONArray onServer = new JSONObject(TelvanixApi.fetchReceives(null, null)).getJSONArray("Receives");
        assertEquals(1, onServer.length());
        assertEquals(kept, onServer.getJSONObject(0).getString("ShareGuid"));
    }

    // ---- Track tab ----

    @Test
    public void trackListPagesAndSearches() throws Exception {
        // first.txt is the oldest and lands on the second page; doc 7 goes to another address so
        // that the searches below can tell recipients apart.
        signIn(sender);
        shareNote("first.txt", 600, receiver);
        for (int i = 1; i <= 50; i++) {
            shareNote("doc " + i + ".txt", 600, i == 7 ? "zed@example.com" : receiver);
        }
        TrackHomeFragment tab = openTrack();
        waitUntil(() -> tab.allDocs.size() == 50 && !tab.fetching);
        ListView list = (ListView) activity.findViewById(R.id.track_home_list);
        // Scrolling to the last row fetches the second page, as on the Receive tab.
        list.setSelection(tab.adapter.getCount() - 1);
        waitUntil(() -> tab.allDocs.size() == 51 && !tab.fetching);
        assertEquals(51, tab.adapter.getCount());

        // A case-insensitive match on the recipient address finds only doc 7.
        tab.searchBox.setText("ZED@");
        idle();
        assertEquals(1, tab.adapter.getCount());
        assertEquals("doc 7.txt", tab.adapter.getShare(0).getString("DocumentPath"));
        // The receiver's first name in lower case matches first.txt and 49 of the docs, 50 rows,
        // leaving out doc 7, which went elsewhere.
        tab.searchBox.setText("rita");
        idle();
        assertEquals(50, tab.adapter.getCount());
    }

    @Test
    public void showInactiveSwitchBringsDisabledReceivesIn() throws Exception {
        signIn(sender);
        String disabled = shareNote("old.txt", 600, receiver);
        shareNote("new.txt", 600, receiver);
        // The share is disabled as the sender, before the receiver signs in.
        assertEquals("OK", TelvanixApi.disableShare(disabled));
        signIn(receiver);
        start();
        ReceiveHomeFragment tab = (ReceiveHomeFragment) container();
        waitUntil(() -> tab.cachedShares.size() == 1 && !tab.fetchingPage);
        // With showInactive false, only the active share is listed.
        assertEquals(1, tab.adapter.getCount());

        // "Show inactive shares" in the settings brings it in
        activity.selectTab(3);
        // Tab 3 holds the settings; the switch flips the static setting that setUp and tearDown
        // reset.
        activity.findViewById(R.id.setting_show_inactive_switch).performClick();
        // Reselecting the Receive tab builds a new fragment, hence the fresh lookup and wait.
        activity.selectTab(1);
        ReceiveHomeFragment again = (ReceiveHomeFragment) container();
        waitUntil(() -> again.cachedShares.size() == 2 && !again.fetchingPage);
        assertEquals(2, again.adapter.getCount());
    }

    @Test
    public void swipeDeletesOwnShare() throws Exception {
        signIn(sender);
        // As on the Receive tab, the newer drop.txt is row 0 and is the one removed.
        String kept = shareNote("keep.txt", 600, receiver);
        shareNote("drop.txt", 600, receiver);
        TrackHomeFragment tab = openTrack();
        waitUntil(() -> tab.adapter.getCount() == 2);
        ListView list = (ListView) activity.findViewById(R.id.track_home_list);
        idle();

        tap(swipeOpen(list, 0, R.id.track_item_delete_btn));
        waitForMessage(activity.getString(R.string.message_delete_success));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(1, tab.adapter.getCount());
        assertEquals(kept, tab.adapter.getShare(0).getString("ShareGuid"));
        JSONArray onServer = new JSONObject(TelvanixApi.fetchShares(null, null)).getJSONArray("Shares");
        assertEquals(1, onServer.length());
    }

    @Test
    public void shareDetailsShowRecipientsViewsWheelSecurityAndLink() throws Exception {
        signIn(sender);
        // One registered receiver and one address with no account, with the watermark option.
        String reply = TelvanixApi.shareNote(600, "report.txt", Arrays.asList(receiver, "nobody@example.com"), "Note", "hi",
                false, new ArrayList<String>(Arrays.asList("watermark")));
        String guid = new JSONObject(reply).getJSONObject("Share").getString("ShareGuid");
        String link = new JSONObject(reply).getJSONObject("Share").getString("LinkMessage");
        // the receiver views it once
        signIn(receiver);
        // As the receiver, one view is started and stopped, so one of the two recipients has
        // viewed it.
        String track = TelvanixApi.startTrack(guid);
        TelvanixApi.stopTrack(guid, track, "1");
        signIn(sender);

        TrackInfoFragment details = openDetails(guid);
        assertEquals("report.txt", text(R.id.track_info_file_name));
        // The registered recipient shows by full name and the unknown address as itself, joined
        // with a comma.
        assertEquals("Rita Receive, nobody@example.com", text(R.id.track_info_receiver_name));
        ViewGroup rows = (ViewGroup) activity.findViewById(R.id.track_info_list);
        assertEquals(2, rows.getChildCount());
        assertEquals("Rita Receive", rowText(rows, 0, R.id.view_recipient_name));
        assertTrue(rowText(rows, 0, R.id.view_recipient_total_view_time).startsWith("Opened 1 time"));
        // The recipient with no views shows the never-viewed text.
        assertEquals(activity.getString(R.string.text_never_viewed), rowText(rows, 1, R.id.view_recipient_openTime));
        assertEquals(activity.getString(R.string.text_totaltimeopen_singular, 1), text(R.id.track_info_time_opened));

        // the wheel counts up to the viewed part of the recipients: 1 of 2 = 180 degrees
        assertEquals(activity.getString(R.string.text_num_open, 1, 2), details.progressWheel.getText());
        // The wheel reaches 180 only after counting up, so the test waits for it.
        waitUntil(() -> details.progressWheel.getProgress() == 180);

        activity.findViewById(R.id.track_info_security_settings).performClick();
        assertEquals(activity.getString(R.string.text_security_settings_dialog, "High", "Ask", "Yes", "No"), latestMessage());

        // The share link button copies the LinkMessage from the share reply to the clipboard.
        activity.findViewById(R.id.track_info_share_url).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void addRecipientRefusesEmptyAndDuplicateAddresses() throws Exception {
        signIn(sender);
        String guid = shareNote("report.txt", 600, receiver);
        openDetails(guid);
        View add = activity.findViewById(R.id.track_info_add_recipient);
        TextView input = (TextView) activity.findViewById(R.id.track_info_add_recipient_email);
        // Add stays disabled until the box holds text.
        assertFalse(add.isEnabled());

        // Whitespace alone enables the button but counts as empty when clicked.
        input.setText("   ");
        assertTrue(add.isEnabled());
        add.performClick();
        assertEquals(activity.getString(R.string.message_add_recipient_empty), latestMessage());

        // The existing address in upper case is caught as a duplicate, so the check ignores case.
        input.setText(receiver.toUpperCase());
        add.performClick();
        assertEquals(activity.getString(R.string.message_add_recipient_duplicate), latestMessage());

        // A new address is appended as the second row and is stored on the server too.
        input.setText("new.one@example.com");
        add.performClick();
        ViewGroup rows = (ViewGroup) activity.findViewById(R.id.track_info_list);
        waitUntil(() -> rows.getChildCount() == 2);
        assertEquals("new.one@example.com", rowText(rows, 1, R.id.view_recipient_name));
        JSONObject share = new JSONObject(TelvanixApi.getTrackDetails(guid));
        assertEquals(2, share.getJSONArray("Recipients").length());
    }

    @Test
    public void disableAndEnableTheShareAndOneRecipient() throws Exception {
        signIn(sender);
        // Two recipients, so turning one off leaves the share itself active.
        String guid = shareNote("report.txt", 600, receiver, "nobody@example.com");
        openDetails(guid);
        View deny = activity.findViewById(R.id.track_info_deny_access);
        View restore = activity.findViewById(R.id.track_info_restore_access);
        ViewGroup rows = (ViewGroup) activity.findViewById(R.id.track_info_list);
        Switch rita = (Switch) rows.getChildAt(0).findViewById(R.id.view_recipient_switch);
        assertTrue(rita.isChecked());

        // one recipient off and on again
        rita.performClick();
        // The receiver's switch sets that recipient alone to Killed on the server, and a second
        // click sets it back to Active.
        waitUntil(() -> "Killed".equals(recipientStatus(guid, receiver)));
        rita.performClick();
        waitUntil(() -> "Active".equals(recipientStatus(guid, receiver)));

        // the whole share off: the recipients' switches lock
        assertEquals(View.VISIBLE, deny.getVisibility());
        // Denying the whole share swaps the deny button for restore, shows the denied status and
        // disables every recipient switch.
        deny.performClick();
        waitUntil(() -> restore.getVisibility() == View.VISIBLE);
        assertEquals("Killed", shareStatus(guid));
        assertEquals(View.GONE, deny.getVisibility());
        assertEquals(activity.getString(R.string.text_access_denied), text(R.id.track_info_status));
        assertFalse(rita.isEnabled());

        // Restoring reverses each of those changes.
        restore.performClick();
        waitUntil(() -> deny.getVisibility() == View.VISIBLE);
        assertEquals("Active", shareStatus(guid));
        assertTrue(rita.isEnabled());
    }

    @Test
    public void deleteShareFromItsDetails() throws Exception {
        signIn(sender);
        String guid = shareNote("report.txt", 600, receiver);
        openDetails(guid);

        // A confirmation comes first; after the delete, the success message is acknowledged and
        // the screen returns to the track list.
        activity.findViewById(R.id.track_info_delete_share).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.message_delete_note_confirm), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        waitForMessage(activity.getString(R.string.message_delete_success));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(container() instanceof TrackHomeFragment);
        // The server now holds no shares for the sender.
        assertEquals(0, new JSONObject(TelvanixApi.fetchShares(null, null)).getInt("SharesCount"));
    }

    @Test
    public void senderOpensOwnShareFromItsDetails() throws Exception {
        signIn(sender);
        String guid = shareNote("report.txt", 600, receiver);
        openDetails(guid);

        // The sender's own open starts the viewer directly and marks it as viewed by the sender.
        activity.findViewById(R.id.track_info_open_share).performClick();
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(guid, viewer.getStringExtra("GUID"));
        assertTrue(viewer.getBooleanExtra("VIEW AS SENDER", false));
    }

    // ---- helpers ----

    private static String shareNote(String subject, long destructSeconds, String... recipients) throws Exception {
        // The subject doubles as the document path seen in the lists, and a destructSeconds of -1
        // gives a never-destructing share; the new share's ShareGuid is read from the reply's
        // Share object.
        String reply = TelvanixApi.shareNote(destructSeconds, subject, Arrays.asList(recipients), "Note", "text of " + subject,
                false, new ArrayList<String>());
        return new JSONObject(reply).getJSONObject("Share").getString("ShareGuid");
    }

    private static String receiveItem(String path) throws Exception {
        // Builds one entry shaped like a server receive item, for writing straight into the stored
        // list.
        return new JSONObject().put("ShareGuid", "00000000000000000000000000000001").put("DocumentPath", path)
                .put("SenderFirstName", "Old").put("SenderLastName", "Cache").put("ShareTime", "2015-01-01T10:00:00.000+0000")
                .put("ShareStatus", "Active").put("IsDestructed", false).put("ViewCount", 0)
                .put("ViewFirstTime", "0001-01-01T08:00:00+08:00").put("DestructSeconds", 600).toString();
    }

    private static String shareStatus(String guid) throws Exception {
        // Reads the share-level status from the track details, as opposed to a recipient's status.
        return new JSONObject(TelvanixApi.getTrackDetails(guid)).getJSONObject("Share").getString("ShareStatus");
    }

    private static String recipientStatus(String guid, String email) {
        // Declares no checked exception, so it can sit inside a waitUntil condition; a failed call
        // becomes an AssertionError, and no recipient with exactly that email gives null.
        try {
            JSONArray recipients = new JSONObject(TelvanixApi.getTrackDetails(guid)).getJSONArray("Recipients");
            for (int i = 0; i < recipients.length(); i++) {
                if (recipients.getJSONObject(i).getString("RecipientUserEmail").equals(email)) {
                    return recipients.getJSONObject(i).getString("RecipientShareStatus");
                }
            }
            return null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private void start() throws Exception {
        // setup takes the activity through create, start and resume in one call, and idle then
        // runs what it posted.
        controller = Robolectric.buildActivity(UserActivity.class).setup();
        activity = controller.get();
        idle();
    }

    private TrackHomeFragment openTrack() throws Exception {
        start();
        // Tab 2 is the Track tab.
        activity.selectTab(2);
        return (TrackHomeFragment) container();
    }

    private TrackInfoFragment openDetails(String guid) throws Exception {
        TrackHomeFragment tab = openTrack();
        // The first page must have arrived before any row can be clicked.
        waitUntil(() -> tab.adapter.getCount() > 0 && !tab.fetching);
        ListView list = (ListView) activity.findViewById(R.id.track_home_list);
        idle();
        int position = -1;
        // Keeps the last row whose ShareGuid matches; position stays -1 when none does.
        for (int i = 0; i < tab.adapter.getCount(); i++) {
            if (tab.adapter.getShare(i).getString("ShareGuid").equals(guid)) {
                position = i;
            }
        }
        clickRow(R.id.track_home_list, position);
        TrackInfoFragment details = (TrackInfoFragment) container();
        // The details are ready once their progress dialog exists and has closed and at least one
        // recipient row has been drawn.
        waitUntil(() -> details.progressDialog != null && !details.progressDialog.isShowing()
                && ((ViewGroup) activity.findViewById(R.id.track_info_list)).getChildCount() > 0);
        return details;
    }

    private void clickRow(int listId, int position) {
        ListView list = (ListView) activity.findViewById(listId);
        idle();
        // Children are only the visible rows, so the index is counted from the first visible
        // position.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // Runs the list's item click handling as a real click would, with the row's id from the
        // adapter.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle();
    }

    /** Drags the row to the left by touch, as a finger does, and returns its delete button. */
    private View swipeOpen(ListView list, int position, int buttonId) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        View button = row.findViewById(buttonId);
        // The button starts unclickable, as the adapters bind it.
        assertFalse(button.isClickable());
        // The start point is the row's middle height, 10 px in from the list's right edge.
        float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() - 10f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            // Ten purely sideways moves of 40 px each: once past the touch slop the gesture is a
            // swipe, and the drag runs on past the button's width, where the row is held.
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, x - step * 40, y, 0));
        }
        // The covering children already sit at minus the button's width, which is past half of it
        // for any button with width, so UP leaves the row open.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, x - 400, y, 0));
        idle();
        // An open row's button is made clickable by the listener.
        assertTrue(button.isClickable());
        return button;
    }

    /** A finger tap in the middle of the view, delivered through the activity's window. */
    private void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        // Sent to the decor view, so the touch passes down through every parent to the view that
        // takes it, as a real tap does.
        View root = activity.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private String badge() {
        // Reads the count shown on the Receive tab's badge.
        return ((TextView) activity.findViewById(R.id.user_home_badge).findViewById(R.id.tab_number)).getText().toString();
    }

    private Fragment container() {
        return activity.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String rowText(ViewGroup rows, int row, int id) {
        return ((TextView) rows.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** An NTP server on 127.0.0.2:123 whose clock is ahead of this machine's by the given amount. */
    private static DatagramSocket skewedTimeServer(Duration ahead) throws Exception {
        // Binds port 123 on a second loopback address, apart from the responder that tearDown
        // points the clock check at.
        DatagramSocket socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.2"), 123));
        Thread t = new Thread(() -> {
            // 48 bytes, the size of an NTP packet without extensions.
            byte[] in = new byte[48];
            while (!socket.isClosed()) {
                try {
                    DatagramPacket request = new DatagramPacket(in, in.length);
                    // receive blocks until a request comes; closing the socket makes it throw, the
                    // catch swallows that, and the loop ends on isClosed.
                    socket.receive(request);
                    byte[] out = new byte[48];
                    // The NTP header: version 4 and server mode in the first byte, stratum 1 in
                    // the second.
                    out[0] = (byte) (4 << 3 | 4);
                    out[1] = 1;
                    long millis = System.currentTimeMillis() + ahead.toMillis();
                    // Unix seconds are moved onto the NTP epoch, and the fraction scales
                    // milliseconds into units of 2^-32 s, so 500 ms gives 0x80000000.
                    long seconds = millis / 1000 + 2208988800L, fraction = (millis % 1000) * 0x100000000L / 1000;
                    for (int i = 0; i < 4; i++) {
                        // Big-endian: i = 0 writes the top byte, filling the transmit timestamp at
                        // bytes 40 to 47.
                        out[40 + i] = (byte) (seconds >>> (24 - 8 * i));
                        out[44 + i] = (byte) (fraction >>> (24 - 8 * i));
                    }
                    socket.send(new DatagramPacket(out, out.length, request.getSocketAddress()));
                } catch (Exception e) {
                    // closed
                }
            }
        });
        // A daemon thread does not keep the test JVM alive if the socket is never closed.
        t.setDaemon(true);
        t.start();
        return socket;
    }

    // ---- Track tab: failed and empty fetches, back from details, the older track screen ----

    @Test
    public void trackListFailedFirstPageEndsTheSpinner() throws Exception {
        signIn(sender);
        shareNote("report.txt", 600, receiver);
        // a session the server no longer knows
        TelvanixApi.setSession("stale", AppPrefs.getUserInfo());
        // Just before, the session token was swapped for one the server rejects, keeping the
        // stored user info.
        openTrack();
        waitForMessage("Error: Unauthorized");
        // The failed first page hides the full-screen loading view and leaves the list visible.
        assertEquals(View.GONE, activity.findViewById(R.id.track_home_loading_full).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.track_home_list).getVisibility());
    }

    @Test
    public void trackListShowsItsSharesAtOnceBackFromDetails() throws Exception {
        signIn(sender);
        String guid = shareNote("report.txt", 600, receiver);
        openDetails(guid);
        activity.onBackPressed();
        // Makes the track list the current fragment before the assertion, while its fetch has not
        // answered yet.
        activity.getFragmentManager().executePendingTransactions();
        // before the new fetch answers
        assertEquals(1, ((TrackHomeFragment) container()).adapter.getCount());
    }

    @Test
    public void trackListEmptiesWhenItsLastShareIsGone() throws Exception {
        signIn(sender);
        String guid = shareNote("report.txt", 600, receiver);
        TrackHomeFragment tab = openTrack();
        waitUntil(() -> tab.adapter.getCount() == 1 && !tab.fetching);
        // The share is deleted behind the screen's back; the pause and resume then make the tab
        // fetch again.
        assertEquals("OK", TelvanixApi.deleteShare(guid));
        controller.pause().resume();
        waitUntil(() -> activity.getString(R.string.message_statistics_no_document).equals(ShadowToast.getTextOfLatestToast()));
        waitUntil(() -> tab.adapter.getCount() == 0);
        // The stored track list is emptied too.
        assertEquals("[]", AppPrefs.getTrack(sender));
    }

    @Test
    public void olderTrackScreenSortsAndBindsEveryShareTime() throws Exception {
        signIn(sender);
        start();
        // TrackFragment is given the cache and a saved web service login before it goes into the
        // container.
        TelvanixCache.init(activity);
        TelvanixWebService.saveAuth(sender, "token", new JSONObject().put("UserGuid", "u1"));
        // Three items: a time with fractional seconds, one without, and an empty time.
        TelvanixCache.cacheTrackList(sender, new JSONArray().put(trackItem("alpha.txt", "2015-01-02T12:00:00.000+0000", "ann@example.com"))
                .put(trackItem("beta.txt", "2015-01-01T12:00:00+0000", "bob@example.com")).put(trackItem("gamma.txt", "", "cy@example.com")).toString());
        // executePendingTransactions attaches the fragment at once instead of on a later loop
        // pass.
        activity.getFragmentManager().beginTransaction().replace(R.id.fragment_container, new TrackFragment()).commit();
        activity.getFragmentManager().executePendingTransactions();
        idle();
        TextView search = (TextView) activity.findViewById(R.id.track_home_searchbox);
        ListView list = (ListView) activity.findViewById(R.id.track_home_list);
        // the matches are sorted newest first, the unreadable time last
        search.setText(".txt");
        idle();
        // Of the three matches, the empty time sorts after both readable ones and comes last.
        assertEquals("gamma.txt", ((JSONObject) list.getAdapter().getItem(2)).getString("DocumentPath"));
        // a time without fractional seconds, bound into the row that showed alpha.txt
        search.setText("beta");
        // The single match is bound into the row view that showed alpha.txt before.
        idle();
        // The recipient comes from the RecipientEmails string, and the time without fractional
        // seconds still reads and is shown as a date.
        assertEquals("bob@example.com", rowText(list, 0, R.id.track_item_receiver_name));
        assertEquals("01/01/2015", rowText(list, 0, R.id.track_item_shareTime));
    }

    private static JSONObject trackItem(String path, String time, String email) throws Exception {
        // RecipientEmails and Recipients are JSON text inside string values; ShareGuid repeats the
        // path, so each item has its own id.
        return new JSONObject().put("ShareGuid", path).put("DocumentPath", path).put("ShareTime", time).put("ShareStatus", "Active")
                .put("RecipientEmails", "[{\"email\":\"" + email + "\"}]").put("Recipients", "[]");
    }

    // ---- Receive tab: a failed first page, a share opened from a search, an unexpected reply ----

    @Test
    public void failedFirstPageHidesTheLoadingView() throws Exception {
        signIn(receiver);
        // the session has expired on the server
        TelvanixApi.setSession("expired", AppPrefs.getUserInfo());
        // Just before, the session token was swapped for one the server no longer accepts.
        start();
        waitForMessage("Error: Unauthorized");
        // The failed first page hides the full-screen loading view.
        assertEquals(View.GONE, activity.findViewById(R.id.receive_home_loading_full).getVisibility());
        // and no "Loading" row waits at the end of the list
        assertEquals(0, ((ReceiveHomeFragment) container()).adapter.getCount());
    }

    @Test
    public void shareOpenedFromASearchIsTheOneUpdated() throws Exception {
        signIn(sender);
        // plan.txt is sent first, so in cachedShares it comes second, after memo.txt.
        String plan = shareNote("plan.txt", 600, receiver);
        shareNote("memo.txt", 600, receiver);
        signIn(receiver);
        start();
        ReceiveHomeFragment tab = (ReceiveHomeFragment) container();
        waitUntil(() -> tab.cachedShares.size() == 2 && !tab.fetchingPage);
        // viewed elsewhere since the list came
        TelvanixApi.startTrack(plan);
        // The view just counted on the server is missing from the listed copy. The filter puts
        // plan.txt at row 0, so the loop checks that the share opened from the filtered row, not
        // the first cached one, got the new count of 1.
        tab.searchBox.setText("plan");
        idle();
        clickRow(R.id.receive_home_list, 0);
        waitUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        for (JSONObject share : tab.cachedShares) {
            assertEquals(share.getString("ShareGuid").equals(plan) ? 1 : 0, share.getInt("ViewCount"));
        }
    }

    @Test
    public void accessRequestAnsweredWithAPageThatIsNoReplyIsTold() throws Exception {
        signIn(receiver);
        start();
        // onPostExecute is called directly on the test thread with a page that is not a server
        // reply.
        RequestAccessTask task = new RequestAccessTask(activity);
        task.onPostExecute("<html><body>Sign in to the Wi-Fi</body></html>");
        assertFalse(task.progressDialog.isShowing());
        // Such a reply is reported with the no-network text, and the progress dialog is closed.
        assertEquals(Messages.noNetworkMessage, latestMessage());
    }
}
