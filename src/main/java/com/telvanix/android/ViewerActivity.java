package com.telvanix.android;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.telvanix.android.adapters.ImagePagerAdapter;
import com.telvanix.android.adapters.PdfPagerAdapter;
import com.telvanix.android.adapters.UrlPagerAdapter;
import com.telvanix.android.auth.Messages;
import com.telvanix.android.config.TrackingConfig;
import com.telvanix.android.customcomponents.CustomViewPager;
import com.telvanix.android.customcomponents.WatermarkingOverlay;
import com.telvanix.android.utils.DialogHelper;
import com.telvanix.android.utils.DebugLog;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.util.Timer;

public class ViewerActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	// GUI
	
	private TextView headerText;
	TextView timerView;
	private TextView clockTextInvi;
	CustomViewPager pager;
	private View destructedPage, overlay;
	View headerView, footerView;
	WatermarkingOverlay watermarkOverlay;
	
	// Utilities
	
	String guid, fileName, sessionKey;
	String senderEmail, senderName, forwardingAllowed, imageFormat;
	private int pgCount, circularPgCount, initialPosition, currentPage = 1;
	int timeLeft, timeFull;
	private Timer timer, blinkingTimer, destructedTimer, fadeTimer;
	private final int ALERT_TIME = 60;   	// In seconds
	private final int FLASHING_TIME = 10;	// In seconds
	private boolean viewingFromURL, blinking, startedView, startedTrack, controlsVisible = true, startPageShown;
	boolean closing, viewAsSender, fromNote, webView, watermarkEnabled;
	private UrlPagerAdapter adapter;
	private PdfPagerAdapter pdfAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		getActionBar().hide();
		// Turns off HTTP connection reuse for HttpURLConnection.
		System.setProperty("http.keepAlive", "false");
		// FLAG_SECURE blocks screenshots and display on non-secure screens.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
				WindowManager.LayoutParams.FLAG_SECURE);
		initVar();
		initLayout();
		// Posted so that the pager has its size when the content is chosen and loaded.
		pager.post(new ViewerLoadRunnable(this));
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Mixpanel Track Start File View, when a Mixpanel instance has been set up
		if (TrackingConfig.mMixpanelAPI != null)
			TrackingConfig.mMixpanelAPI.track("Read File", null);
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    // Leave when no time remains, for example after destruction while paused. -1 means no
	    // time limit.
	    if (timeLeft == 0)
	    	onBackPressed();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// A stop is sent only if the start call returned a guid.
		if (sessionKey != null) {
			new StopTrackingTask(this).execute(guid, sessionKey, String.valueOf(currentPage));
		}
	}	
	
	private void initVar() {
		Intent intent = getIntent();
		guid = intent.getStringExtra("GUID");
		pgCount = intent.getIntExtra("PAGE COUNT", 0);	
		fileName = intent.getStringExtra("FILE NAME");
		viewingFromURL = intent.getBooleanExtra("FROM URL", false);
		// TIME LEFT is a long for a recipient and the int -1 for the sender.
		timeLeft = intent.hasExtra("TIME LEFT") ? ((Number) intent.getExtras().get("TIME LEFT")).intValue() : ALERT_TIME;
		// Circular pager: items 0 and pgCount+1 mirror the last and first real pages. With pgCount
		// 5 there are 7 items, real pages are 1..5, item 0 mirrors 5 and item 6 mirrors 1.
		circularPgCount = pgCount+2;
		// The page last viewed, counted from 1; 0 means none yet.
		initialPosition = Math.max(1, intent.getIntExtra("LAST VIEWED PAGE", 1));
		timeFull = intent.getIntExtra("TIME FULL", 0);
		senderEmail = intent.getStringExtra("SENDER EMAIL");
		senderName = intent.getStringExtra("SENDER NAME");
		fromNote = "Note".equals(intent.getStringExtra("SOURCE"));
		webView = intent.getBooleanExtra("WEBVIEW", false);
		forwardingAllowed = intent.getStringExtra("isForwardingAllowed");
		viewAsSender = intent.getBooleanExtra("VIEW AS SENDER", false);
		imageFormat = intent.getStringExtra("IMAGEFORMAT");
		watermarkEnabled = intent.getBooleanExtra("WATERMARK", false);
	}

	private void initLayout() {
		
		// GUI
		
		setContentView(R.layout.activity_viewer);
		headerText = (TextView) findViewById(R.id.viewer_title);
		timerView = (TextView) findViewById(R.id.viewer_timer);
		clockTextInvi = (TextView) findViewById(R.id.viewer_timer_invi);
		pager = (CustomViewPager) findViewById(R.id.pager);
		destructedPage = findViewById(R.id.viewer_destructed_page);
		overlay = findViewById(R.id.viewer_gray_overlay);	
		headerView = findViewById(R.id.viewer_flash);
		footerView = findViewById(R.id.viewer_footer);
		watermarkOverlay = (WatermarkingOverlay) findViewById(R.id.viewer_watermark);
		findViewById(R.id.viewer_forward).setOnClickListener(new ForwardClickListener(this));
		findViewById(R.id.viewer_reply).setOnClickListener(new ReplyButtonListener(this));
		
		// Set Layout
		
		// The sender has nobody to reply to.
		if (viewAsSender)
			findViewById(R.id.viewer_reply).setVisibility(View.GONE);
		if (watermarkEnabled) {
			watermarkOverlay.setVisibility(View.VISIBLE);
			pager.getViewTreeObserver().addOnGlobalLayoutListener(new BoundaryLayoutListener(this));
		}
		if ((timeLeft != -1) && (timeLeft == timeFull) && !startedView) {
			overlay.setVisibility(View.VISIBLE);
			pager.setEnabled(false);
		}
		else {
			overlay.setVisibility(View.GONE);
			pager.setEnabled(true);
		}
		if (timeLeft == -1)
			timerView.setVisibility(View.GONE);
		else
			updateTimerText(timeLeft);
		timerView.setTextColor(Color.WHITE);
	}
	
	// Content: server-rendered pages, a PDF, or a decrypted image
	
	void showRemotePages() {
		if (adapter == null)
			adapter = new UrlPagerAdapter(this, guid, pager.getWidth(), pager.getHeight(), circularPgCount, senderEmail);
		initPager(adapter);
	}
	
	void viewPdfDirect(byte[] data) {
		pdfAdapter = new PdfPagerAdapter(this, pager.getWidth(), pager.getHeight(), data);
		if (pdfAdapter.getCount() == 0)
			DialogHelper.showMessageWithCancel(this, getString(R.string.message_viewer_error_download_file), new BackPressedCancelListener(this));
		else
			initPager(pdfAdapter);
	}
	
	void viewByIntent(byte[] data) {
		setPageCount(1);
		initPager(new ImagePagerAdapter(this, pager.getWidth(), pager.getHeight(), data));
	}
	
	public void setPageCount(int count) {
		pgCount = count;
		circularPgCount = pgCount+2;
	}
	
	private void initPager(PagerAdapter adapter) {
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(this);
		pager.setOffscreenPageLimit(1);
		// A last viewed page beyond the document starts it from page 1.
		if (initialPosition > circularPgCount - 2)
			initialPosition = 1;
		pager.setCurrentItem(initialPosition);
	}
	
	/**
	 * The page shown first; when it arrives the start page is shown.
	 */
	public int getStartPosition() {
		return initialPosition;
	}
	
	/**
	 * Once the start page is shown, the controls fade out after a while and the watermark is fitted.
	 */
	public void onStartPageShown() {
		if (!startPageShown) {
			startPageShown = true;
			pager.postDelayed(new ViewerLayoutRunnable(this), 3000);
		}
	}
	
	// Passkey
	
	void showPasskeyDialog(byte[] data) {
		EditText passkeyField = new EditText(this);
		passkeyField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passkeyField.setHint(R.string.text_password);
		// Cancel cancels the dialog, and cancelling it leaves the viewer.
		DialogHelper.showCustomViewDialog(this, passkeyField, getString(R.string.text_password), null, getString(R.string.text_cancel),
				new DialogCancelClickListener(this), getString(R.string.text_ok), new PasswordSubmitListener(this, passkeyField, data), new BackPressedCancelListener(this));
	}
	
	void viewPassword(byte[] data) {
		showPasskeyDialog(data);
	}
	
	// Controls
	
	/**
	 * Whether the header and footer are shown.
	 */
	public boolean areControlsVisible() {
		return controlsVisible;
	}
	
	public void setControlsVisible(boolean visible) {
		controlsVisible = visible;
		if (fadeTimer != null)
			fadeTimer.cancel();
		fadeTimer = new Timer();
		if (visible) {
			headerView.setVisibility(View.VISIBLE);
			footerView.setVisibility(View.VISIBLE);
			fadeTimer.scheduleAtFixedRate(new FadeInTask(this, fadeTimer), 0, 25);
		} else
			fadeTimer.scheduleAtFixedRate(new FadeOutTask(this, fadeTimer), 0, 25);
	}
	
	public boolean isViewAsSender() {
		return viewAsSender;
	}
	
	public void setViewResult(int result) {
		Intent intent = new Intent();
		intent.putExtra("GUID", guid);
		// TIME_LEFT is returned only after the countdown has begun.
		if (startedView)
			intent.putExtra("TIME_LEFT", timeLeft);
		setResult(result, intent);
	}
		
	@Override
	public void onBackPressed() {		
		cancelTimer();
		setViewResult(RESULT_CANCELED);		
		releaseContent();
		closeViewer();
	}
	
	void showDestructedPage() {
		cancelTimer();
		setViewResult(RESULT_OK);
		releaseContent();
		destructedPage.setVisibility(View.VISIBLE);
		destructedPage.setOnClickListener(new ViewerClickListener(this));
		// Leave automatically 3 s after destruction. The closing flag keeps a tap and the timer
		// from both navigating back.
		destructedTimer = new Timer();
		destructedTimer.schedule(new AutoCloseTimerTask(this), 3000);
	}
	
	private void releaseContent() {
		if (adapter != null)
			adapter.release();
		if (pdfAdapter != null)
			pdfAdapter.release();
		watermarkOverlay.release();
	}
	
	void closeViewer() {
		// closing is set even when the app is in the background, where no navigation happens.
		closing = true;
		// Opened from a link, the viewer leaves through HomePage, which exits back to the link.
		if (Messages.passcodeVerified) {
			if (!viewingFromURL) {
				super.onBackPressed();
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			}
			else
				goHome();
		}
	}
	
	// Tracking Time On View
	
	public boolean isTimerRunning() {
		return startedView;
	}
	
	public void recordView() {
		// Start tracking only once per activity.
		if (!startedTrack) {
			startedTrack = true;
			new StartTrackingTask(this).execute(guid);
		}
	}
	
	void startCountdown() {
		startedView = true;
		pager.setEnabled(true);
		overlay.setVisibility(View.GONE);
		updateTimerText(timeLeft);
		timer = new Timer();
		timer.scheduleAtFixedRate(new CountdownTimerTask(this), 0, 1000);
	}
	
	/**
	 * A countdown tick on the Timer thread. The count runs on the UI thread, so timeLeft is only
	 * read and decremented there.
	 */
	void onCountdownTick() {
		runOnUiThread(new CountdownRunnable(this));
	}
	
	void updateTimerText(int seconds) {
		int rest = seconds;
		// 90061 s splits into 1 day, 1 h, 1 min, 1 s, and only the largest non-zero unit is shown.
		int days = rest / 86400;
		rest -= (days * 86400);
		int hrs = rest / 3600;
		rest -= (hrs * 3600);
		int mins = rest / 60;
		rest -= (mins * 60);
		int secs = rest;
		String s = "";
		String[] singular = getResources().getStringArray(R.array.singular_time);
		String[] plural = getResources().getStringArray(R.array.plural_time);
		if (days > 0)
			s = days + " " + (days > 1 ? plural[0] : singular[0]);
		else if (hrs > 0)
			s = hrs + " " + (hrs > 1 ? plural[1] : singular[1]);
		else if ((mins > ALERT_TIME / 6) || ((mins == ALERT_TIME / 6) && (secs > 0)))
			s = mins + " " + plural[2];
		else {
			s += (mins < 10 ? "0" : "") + mins; 
			s += ":";
			if (secs >= 10)
				s += secs; 
			else
				s += ("0" + secs); 
		}
		timerView.setText(s);
		clockTextInvi.setText(s);
		if (seconds <= ALERT_TIME)
			timerView.setBackgroundResource(R.drawable.remaining_time_background_red);
		// The blinking flag makes sure only one blink timer starts. It toggles the colour every
		// 500 ms from the 10 s mark on.
		if ((seconds <= FLASHING_TIME) && (!blinking)) {
			blinkingTimer = new Timer();
			blinkingTimer.schedule(new BlinkTimerTask(this), 500, 500);
			blinking = true;
		}
	}
	
	/**
	 * A blink tick on the Timer thread: the timer text swaps between white and red.
	 */
	void onBlinkTick() {
		runOnUiThread(new TextColorToggleRunnable(this));
	}

	public void cancelTimer() {
		if (startedView && timer != null)
			timer.cancel();
		if (blinkingTimer != null)
			blinkingTimer.cancel();
		if (fadeTimer != null)
			fadeTimer.cancel();
		if (destructedTimer != null) {
			destructedTimer.cancel();
			destructedTimer.purge();
		}
	}

	// Interface of OnPageChangeListener

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		DebugLog.d("Now is page " + position);
		// Tracking, and through it the countdown, starts only once an item other than 1 is
		// selected.
		if (position != 1)
			recordView();
		ImageViewTouch img = (ImageViewTouch) pager.findViewWithTag("View " + pager.getCurrentItem());
		// A single page has no neighbours to reset, so the current image's zoom is reset instead.
		if (pgCount == 1)
			if (img != null)
				if (img.getScale() >= 1.0f)
					img.zoomTo(1.0f, 10);
				else
					img.resetDisplay();
		// Map mirror items to the page number they show, so item 0 reads as pgCount and the last
		// item reads as 1.
		if (position == 0)
			position = pgCount;
		if (position == circularPgCount - 1)
			position = 1;
		currentPage = position;
		headerText.setText(String.format(getResources().getString(R.string.text_viewer_header), fileName, position, pgCount));
		// Neighbours stay attached (offscreen limit 1), so their zoom can be reset when the user
		// leaves them.
		if (position > 0) {
			img = (ImageViewTouch) pager.findViewWithTag("View " + (position - 1));
			if (img != null) {
				if (img.getScale() >= 1.0f)
					img.zoomTo(1.0f, 10);
				else					
					img.resetDisplay();
			}
		}
		if (position < circularPgCount - 1) {
			img = (ImageViewTouch) pager.findViewWithTag("View " + (position + 1));
			if (img != null) {
				if (img.getScale() >= 1.0f)
					img.zoomTo(1.0f, 10);
				else					
					img.resetDisplay();
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Once a swipe settles on a mirror item, jump without animation to the real page it
		// mirrors so the loop looks seamless. With pgCount 5, item 0 becomes 5 and item 6 becomes
		// 1.
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			int currentPage = pager.getCurrentItem();
			if (currentPage == 0)
				pager.setCurrentItem(circularPgCount - 2, false);
			else if (currentPage == circularPgCount - 1)
				pager.setCurrentItem(1, false);
		}
	}
}
