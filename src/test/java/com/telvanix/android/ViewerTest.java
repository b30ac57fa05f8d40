/*
 * Drives ViewerActivity end to end under Robolectric against the shared backend. setUp starts the
 * servers, makes a fresh sender and recipient, and registers an address book of two contacts. Each
 * test uploads a share as the sender, signs in as the recipient and opens the viewer through
 * TestServers.openViewer, then acts on views, dialogs and touches and waits with waitFor. Results
 * are read from the activity's fields and result, from toasts and dialogs, from the backend's
 * receive info and from its outbox. Which account is signed in is shared state, and each helper
 * sets it before its API call.
 */
package com.telvanix.android;

import static com.telvanix.android.TestServers.account;
import static com.telvanix.android.TestServers.idle;
import static com.telvanix.android.TestServers.page;
import static com.telvanix.android.TestServers.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.telvanix.android.utils.AppPrefs;
import com.telvanix.android.utils.TelvanixApi;
import com.telvanix.android.utils.TelvanixUtils;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

/**
 * The viewer, started with the extras DocumentOpenTask sends, against the backend replacement: two
 * accounts, shares made through TelvanixApi as the app's share tasks make them.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewerTest {
    /**
     * The first contact's address in setUp's address book; the forward test expects the
     * suggestions and the last mail to use it.
     */
    private static final String CAROL = "carol@example.com";
    /**
     * New accounts for every test, made in setUp, so no share from another test is seen.
     */
    private String sender, recipient;

    @Before
    public void setUp() throws Exception {
        TestServers.start();
        TestServers.backend().setMinVersion("1.0");
        AppPrefs.init(RuntimeEnvironment.getApplication());
        TelvanixUtils.initResources(RuntimeEnvironment.getApplication());
        // Both accounts are activated but not signed in; each helper signs in the one its API call
        // needs.
        sender = account("Sam", "Sender");
        recipient = account("Rita", "Reader");
        // the phone's address book, with two contacts
        StandInProvider.register("com.android.contacts", new Object[] {1, "Carol", null, CAROL, 1},
                new Object[] {2, "Dan", null, "dan@example.com", 2});
    }

    @Test
    public void receivedImageShowsAsPageImageAndIsTracked() throws Exception {
        // -1 is the destruct time that these tests give shares without a time limit.
        String guid = share("photo.png", png(), -1);
        ActivityController<ViewerActivity> c = openAsRecipient(guid);
        ViewerActivity v = c.get();

        page(v, 1);
        // The title is the file name followed by the current page and the page count, here 1 of 1.
        assertEquals("photo.png (1/1)", text(v, R.id.viewer_title));
        waitFor("tracking start", () -> v.sessionKey != null);
        // Once tracking has started, the backend counts this first open as one view.
        assertEquals(1, receiveInfo(guid).getInt("ViewCount"));

        v.onBackPressed();
        assertTrue(v.isFinishing());
        // Back sets a result intent that carries the share's GUID.
        assertEquals(guid, shadowOf(v).getResultIntent().getStringExtra("GUID"));
        // The backend records page 1 as the last viewed only after the activity has gone through
        // pause, stop and destroy.
        c.pause().stop().destroy();
        waitFor("tracking stop", () -> receiveInfo(guid).getInt("LastViewedPage") == 1);
    }

    @Test
    public void pdfPagesRenderAndPageWithZoomReset() throws Exception {
        String guid = share("report.pdf", pdf(3), -1);
        ViewerActivity v = openAsRecipient(guid).get();

        page(v, 1);
        assertEquals("report.pdf (1/3)", text(v, R.id.viewer_title));
        // false turns off the scroll animation, so the title is already updated when the next line
        // reads it.
        v.pager.setCurrentItem(2, false);
        assertEquals("report.pdf (2/3)", text(v, R.id.viewer_title));
        ImageViewTouch second = page(v, 2);
        doubleTap(second);
        // A scale above 1, with a small margin, shows that the double tap zoomed in.
        waitFor("zoom in", () -> second.getScale() > 1.01f);

        v.pager.setCurrentItem(3, false);
        assertEquals("report.pdf (3/3)", text(v, R.id.viewer_title));
        // Leaving page 2 resets its zoom to 1, within 0.01.
        waitFor("zoom reset on the page left", () -> Math.abs(second.getScale() - 1f) < 0.01f);
        waitFor("tracking start", () -> v.sessionKey != null);
    }

    @Test
    public void rightPasskeyDecryptsProtectedImage() throws Exception {
        String guid = shareProtected("secret.png", png(), "open sesame");
        ViewerActivity v = openAsRecipient(guid).get();

        // A protected share asks for a passkey before any page shows; with the passkey it was
        // encrypted with, page 1 appears as for an open share.
        submitPasskey("open sesame");
        page(v, 1);
        assertEquals("secret.png (1/1)", text(v, R.id.viewer_title));
    }

    @Test
    public void wrongPasskeyIsToldAndAskedAgain() throws Exception {
        String guid = shareProtected("secret.png", png(), "open sesame");
        String wrong = wrongPasskey(png(), "open sesame");
        ViewerActivity v = openAsRecipient(guid).get();

        AlertDialog prompt = submitPasskey(wrong);
        waitFor("wrong passkey", () -> "Wrong password.".equals(ShadowToast.getTextOfLatestToast()));
        AlertDialog again = shownDialog();
        // The prompt comes back as a new dialog, not the old one shown again.
        assertTrue(again != prompt && again.isShowing());

        // Cancelling the renewed prompt closes the viewer.
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor("leaving", v::isFinishing);
    }

    @Test
    public void protectedPdfThatDoesNotOpenIsReportedAndClosed() throws Exception {
        // The right passkey decrypts these bytes, but they are not a PDF, so the failure comes
        // after decryption.
        String guid = shareProtected("broken.pdf", "not a pdf".getBytes("UTF-8"), "open sesame");
        ViewerActivity v = openAsRecipient(guid).get();

        submitPasskey("open sesame");
        waitFor("error message", () -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && v.getString(R.string.message_viewer_error_download_file).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // The viewer finishes only after the error dialog is cancelled.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        waitFor("leaving", v::isFinishing);
    }

    @Test
    public void protectedPagesThatDoNotRenderAreReportedAndClosed() throws Exception {
        // bytes that are no image (which decode to null, as on a device), and a PDF page too large for a bitmap
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // pdf() writes every MediaBox as [0 0 200 300], and replacing "200 300" makes the page
        // 30000 by 30000 points. ISO-8859-1 maps each byte to one char and back, so the trip
        // through String keeps all other bytes as they were.
        byte[] hugePage = new String(pdf(1), "ISO-8859-1").replace("200 300", "30000 30000").getBytes("ISO-8859-1");
        // Each pair is a file name and its content; both are shared protected and opened in turn.
        for (String[] file : new String[][] {{"broken.png", "not an image"}, {"huge.pdf", new String(hugePage, "ISO-8859-1")}}) {
            // Reset so the latest toast can only come from this round's viewer.
            ShadowToast.reset();
            String guid = shareProtected(file[0], file[1].getBytes("ISO-8859-1"), "open sesame");
            ViewerActivity v = openAsRecipient(guid).get();

            submitPasskey("open sesame");
            // Both failures end in the same not-fully-rendered toast, after which the viewer
            // finishes.
            waitFor("not rendered", () -> v.getString(R.string.message_error_view_not_fully_rendered).equals(ShadowToast.getTextOfLatestToast()));
            waitFor("leaving", v::isFinishing);
        }
    }

    @Test
    public void noteIsShownAndReplyGoesToSender() throws Exception {
        signIn(sender);
        // The note is made while signed in as the sender; latestShareTo then signs in as the
        // recipient to find its GUID.
        TelvanixApi.shareNote(-1, "Lunch", list(recipient), "Note", "Meet at noon", true, list());
        String guid = latestShareTo(recipient);
        ViewerActivity v = openAsRecipient(guid).get();

        page(v, 1);
        v.findViewById(R.id.viewer_reply).performClick();
        AlertDialog reply = shownDialog();
        // The reply dialog names the sender by the first and last name the account was made with
        // in setUp.
        assertEquals("Reply to Sam Sender", ((TextView) reply.findViewById(R.id.dialog_reply_text)).getText().toString());
        ((EditText) reply.findViewById(R.id.dialog_reply_edittext)).setText("See you there");
        reply.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor("reply sent", () -> "Reply sent.".equals(ShadowToast.getTextOfLatestToast()));
        String[] mail = TestServers.lastMail();
        assertEquals(sender, mail[0]);
        // The mail goes to the sender, and its subject carries the note's title after "Re: ".
        assertTrue(mail[1], mail[1].contains("Re: Lunch"));
    }

    @Test
    public void countdownSelfDestructsWithWatermarkAndHandsBackTimeLeft() throws Exception {
        // Two seconds to live plus the watermark option, which openViewer turns into the WATERMARK
        // extra.
        String guid = share("plan.png", png(), 2, "watermark");
        ViewerActivity v = openAsRecipient(guid).get();

        assertEquals(View.VISIBLE, v.watermarkOverlay.getVisibility());
        // The overlay is visible at once, but its text, the recipient's address, is only checked
        // after waiting.
        waitFor("watermark text", () -> recipient.equals(v.watermarkOverlay.getText().toString()));
        waitFor("countdown start", () -> v.isTimerRunning());
        // The gray overlay stays hidden while the countdown runs.
        assertEquals(View.GONE, v.findViewById(R.id.viewer_gray_overlay).getVisibility());
        // Called directly to check the format: 600 s is 10 minutes and 0 seconds, shown as 10:00.
        v.updateTimerText(600); // the default ten minutes
        assertEquals("10:00", v.timerView.getText().toString());

        // Two seconds of real time pass while waitFor steps the looper, and then the
        // destroyed-page view shows.
        waitFor("self-destruct", () -> v.findViewById(R.id.viewer_destructed_page).getVisibility() == View.VISIBLE);
        assertEquals(Activity.RESULT_OK, shadowOf(v).getResultCode());
        // The -1 default would show a missing extra; the result hands back zero seconds left.
        assertEquals(0, shadowOf(v).getResultIntent().getIntExtra("TIME_LEFT", -1));
        waitFor("leaving after destruction", v::isFinishing);
        // The backend records the share as destroyed.
        assertTrue(receiveInfo(guid).getBoolean("IsDestructed"));
    }

    @Test
    public void shareExpiredWhileAwayLeavesOnReturn() throws Exception {
        String guid = share("brief.png", png(), 1);
        ActivityController<ViewerActivity> c = openAsRecipient(guid);
        ViewerActivity v = c.get();
        waitFor("countdown start", () -> v.isTimerRunning());

        // While paused, the countdown still reaches zero and marks the viewer as closing, but the
        // viewer does not finish while away.
        c.pause();
        waitFor("time runs out", () -> v.timeLeft == 0 && v.closing);
        assertFalse(v.isFinishing());
        // Resuming finishes the viewer at once and hands back zero seconds left.
        c.resume();
        assertTrue(v.isFinishing());
        assertEquals(0, shadowOf(v).getResultIntent().getIntExtra("TIME_LEFT", -1));
    }

    @Test
    public void forwardAsksOwnerWhenForwardingIsNotAllowed() throws Exception {
        // A plain upload with no options, for which forward brings up the dialog that asks for the
        // owner's approval.
        String guid = share("memo.png", png(), -1);
        ViewerActivity v = openAsRecipient(guid).get();

        v.findViewById(R.id.viewer_forward).performClick();
        AlertDialog dialog = shownDialog();
        assertEquals("Sam Sender must approve before this file is shared.",
                ((TextView) dialog.findViewById(R.id.dialog_forward_confidential_text)).getText().toString());
        ((TextView) dialog.findViewById(R.id.dialog_forward_confidential_email)).setText("tom@example.com");
        ((TextView) dialog.findViewById(R.id.dialog_forward_confidential_message)).setText("For the meeting");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor("request sent", () -> "Your request has been sent to the owner.".equals(ShadowToast.getTextOfLatestToast()));
        // The request goes by mail to the sender, with the requested address in the subject and
        // the message in the body.
        String[] mail = TestServers.lastMail();
        assertEquals(sender, mail[0]);
        assertTrue(mail[1], mail[1].contains("tom@example.com"));
        assertTrue(mail[2], mail[2].contains("For the meeting"));
    }

    @Test
    public void forwardAllowedSharesWithSuggestedRecipients() throws Exception {
        signIn(sender);
        TelvanixApi.shareNoteToRecipient(-1, "Agenda", recipient, "Note", "Items", false, "Yes", list());
        String guid = latestShareTo(recipient);
        ViewerActivity v = openAsRecipient(guid).get();

        v.findViewById(R.id.viewer_forward).performClick();
        AlertDialog dialog = shownDialog();
        assertEquals("Sam Sender will be notified.",
                ((TextView) dialog.findViewById(R.id.dialog_forward_standard_notify_text)).getText().toString());
        MultiAutoCompleteTextView email = (MultiAutoCompleteTextView) dialog.findViewById(R.id.dialog_forward_standard_email);
        // Two suggestions, one for each contact registered in setUp.
        assertEquals(2, email.getAdapter().getCount());
        email.setText(CAROL + ", ");
        // A recipient already typed in is no longer suggested, which leaves one.
        assertEquals(1, email.getAdapter().getCount());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor("forwarded", () -> "The note has been shared.".equals(ShadowToast.getTextOfLatestToast()));
        // The forwarded note is mailed to the contact, who is then kept among the recipient's
        // saved recipients.
        assertEquals(CAROL, TestServers.lastMail()[0]);
        assertTrue(AppPrefs.getRecipients(recipient).contains(CAROL));
    }

    @Test
    public void senderViewsOwnShareAndAddsRecipient() throws Exception {
        String guid = share("deck.png", png(), -1);
        signIn(sender);
        // Opened with senderIntent's extras rather than through openViewer, so VIEW AS SENDER is
        // true.
        ViewerActivity v = Robolectric.buildActivity(ViewerActivity.class, senderIntent(guid)).setup().get();

        page(v, 1);
        // For the sender, the viewer hides both reply and countdown.
        assertEquals(View.GONE, v.findViewById(R.id.viewer_reply).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.viewer_timer).getVisibility());
        v.findViewById(R.id.viewer_forward).performClick();
        AlertDialog dialog = shownDialog();
        // For the sender, forward becomes adding recipients to the same share.
        assertEquals("Add recipients:", ((TextView) dialog.findViewById(R.id.dialog_forward_standard_text)).getText().toString());
        ((TextView) dialog.findViewById(R.id.dialog_forward_standard_email)).setText("una@example.com");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor("recipient added", () -> "The file has been shared.".equals(ShadowToast.getTextOfLatestToast()));
        // The added recipient is mailed.
        assertEquals("una@example.com", TestServers.lastMail()[0]);
    }

    @Test
    public void tapTogglesControlsAndBackCloses() throws Exception {
        String guid = share("map.png", png(), -1);
        ViewerActivity v = openAsRecipient(guid).get();
        ImageViewTouch page = page(v, 1);
        // The controls start shown and hide by themselves after the start page, so the first tap
        // shows them again.
        waitFor("controls hidden after the start page", () -> v.headerView.getVisibility() == View.GONE);

        tap(page);
        // Shown means fully faded in, with the footer visible.
        waitFor("controls shown", () -> v.headerView.getAlpha() >= 1f && v.footerView.getVisibility() == View.VISIBLE);
        tap(page);
        waitFor("controls hidden", () -> v.headerView.getVisibility() == View.GONE && v.footerView.getVisibility() == View.GONE);

        v.onBackPressed();
        assertTrue(v.isFinishing());
        // Back here leaves RESULT_CANCELED, unlike the RESULT_OK that a self-destruct gives.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(v).getResultCode());
    }

    // ---- accounts and shares, through TelvanixApi ----

    private String share(String name, byte[] data, long destructSeconds, String... options) throws Exception {
        // Signs in as the sender and leaves that session in place after the upload.
        signIn(sender);
        String reply = TelvanixApi.uploadFile(name, data, destructSeconds, "Local", list(recipient), "", false, Arrays.asList(options));
        // The upload's reply carries the new share's GUID under Share.
        return new JSONObject(reply).getJSONObject("Share").getString("ShareGuid");
    }

    /** As ExtraEncryptionShareActivity shares: encrypted with the passkey, then uploaded. */
    private String shareProtected(String name, byte[] data, String passkey) throws Exception {
        signIn(sender);
        // The data is encrypted with the passkey before upload, and the anonymous task's empty
        // updateProgress drops the progress reports.
        String reply = TelvanixApi.uploadProtectedFileWithProgress(name, TelvanixUtils.encrypt(passkey, data), -1, "Local",
                list(recipient), "", false, list(), new ExtraEncryptionShareTask(null) {
                    @Override
                    protected void updateProgress(Integer... v) {
                    }
                });
        return new JSONObject(reply).getJSONObject("Share").getString("ShareGuid");
    }

    /**
     * A passkey the cipher rejects outright (a wrong key can, rarely, leave valid padding); encrypted
     * as the signed-in sender encrypts.
     */
    private String wrongPasskey(byte[] data, String passkey) {
        byte[] sealed = TelvanixUtils.encrypt(passkey, data);
        // Tries guess0, guess1 and so on, and returns the first one the cipher rejects with
        // BadPaddingException; the loop has no bound of its own.
        for (int i = 0; ; i++) {
            try {
                TelvanixUtils.decrypt("guess" + i, sealed, sender);
            } catch (javax.crypto.BadPaddingException e) {
                return "guess" + i;
            }
        }
    }

    private String latestShareTo(String email) throws Exception {
        // Signs in as the recipient and takes the first entry of the receives list.
        signIn(email);
        return new JSONObject(TelvanixApi.listReceives()).getJSONArray("Receives").getJSONObject(0).getString("ShareGuid");
    }

    private JSONObject receiveInfo(String guid) throws Exception {
        // Signs in as the recipient on every call, so a wait that polls it switches the session
        // too.
        signIn(recipient);
        return new JSONObject(TelvanixApi.getFileInfo(guid)).getJSONObject("ReceiveInfo");
    }

    // ---- the viewer, started as DocumentOpenTask starts it ----

    /** The extras of DocumentOpenTask.openViewerForReceive, for a first view. */
    private ActivityController<ViewerActivity> openAsRecipient(String guid) throws Exception {
        // openViewer reads the file info of whoever is signed in, so the recipient signs in first.
        signIn(recipient);
        return TestServers.openViewer(guid);
    }

    /** The extras of DocumentOpenTask.openViewer. */
    private static Intent senderIntent(String guid) throws Exception {
        // Reads the sender's view of the share. No receive info is used, so time, page, names and
        // message take fixed values, and SOURCE is not set.
        JSONObject response = new JSONObject(TelvanixApi.getFileInfoAsSender(guid)).getJSONObject("FileInfo");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewerActivity.class);
        intent.putExtra("GUID", response.getString("ShareGuid"));
        intent.putExtra("PAGE COUNT", response.getInt("PageCount"));
        intent.putExtra("FILE NAME", response.getString("DocumentPath").substring(response.getString("DocumentPath").lastIndexOf("/") + 1));
        // -1 here and for TIME FULL gives the sender's view no countdown.
        intent.putExtra("TIME LEFT", -1);
        intent.putExtra("FROM URL", false);
        intent.putExtra("TIME FULL", -1);
        intent.putExtra("SENDER EMAIL", response.getString("UserEmail"));
        intent.putExtra("LAST VIEWED PAGE", 0);
        intent.putExtra("WEBVIEW", false);
        intent.putExtra("isForwardingAllowed", "");
        intent.putExtra("SENDER NAME", "");
        intent.putExtra("MESSAGE", "");
        intent.putExtra("VIEW AS SENDER", true);
        intent.putExtra("IMAGEFORMAT", response.getString("ImageFormat"));
        intent.putExtra("WATERMARK", false);
        return intent;
    }

    private static AlertDialog submitPasskey(String passkey) throws Exception {
        // Waits until the latest dialog exists and is showing before reading it.
        waitFor("passkey prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog prompt = shownDialog();
        ((EditText) shadowOf(prompt).getView()).setText(passkey);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return prompt;
    }

    /** The latest alert dialog, once its show listener has set up its buttons. */
    private static AlertDialog shownDialog() {
        // Idling first lets the show listener run, so the buttons exist before getButton is
        // called.
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        // Both events hit the centre of the view.
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Up 20 ms after down, at the same point, makes a single tap.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void doubleTap(View v) {
        tap(v);
        // 100 ms of looper time between the taps keeps them within the platform's double-tap
        // timeout, so the second tap completes a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        tap(v);
    }

    /** The looper's clock moves on by 20 ms a round: the viewer's own timers run on the real clock. */
    private static void waitFor(String what, TestServers.Condition condition) throws Exception {
        // The steps are smaller than TestServers' default of 100 ms.
        TestServers.waitUntil(what, Duration.ofMillis(20), condition);
    }

    private static List<String> list(String... items) {
        // Copied into an ArrayList so the list can grow, unlike the fixed-size list Arrays.asList
        // gives.
        return new ArrayList<>(Arrays.asList(items));
    }

    private static byte[] png() throws Exception {
        // A new BufferedImage is all black, which makes a valid 300 by 400 PNG.
        BufferedImage image = new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static byte[] pdf(int pages) throws Exception {
        // Page objects follow the /Pages object, numbered from 2, so pdf(3) writes objects 2, 3
        // and 4. Each MediaBox is 200 by 300, which the huge-page test rewrites.
        StringBuilder s = new StringBuilder("%PDF-1.4\n1 0 obj << /Type /Pages /Count " + pages + " >> endobj\n");
        for (int i = 0; i < pages; i++) {
            s.append(i + 2).append(" 0 obj << /Type /Page /Parent 1 0 R /MediaBox [0 0 200 300] >> endobj\n");
        }
        // ISO-8859-1 gives one byte per char.
        return s.append("%%EOF\n").toString().getBytes("ISO-8859-1");
    }

    // ---- a document with no time limit ----

    @Test
    public void documentWithoutTimeLimitStaysOpen() throws Exception {
        // -1 gives no destruct time, so no countdown starts.
        String guid = share("open.png", png(), -1);
        ViewerActivity v = openAsRecipient(guid).get();
        page(v, 1);
        waitFor("tracking start", () -> v.sessionKey != null);
        // After tracking has started, nothing has closed the viewer.
        assertFalse(v.isFinishing());
    }
}
