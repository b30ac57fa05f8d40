package com.telvanix.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.telvanix.android.adapters.ImageSliderAdapter;
import com.telvanix.android.config.AppConfig;
import com.telvanix.android.config.TrackingConfig;
import com.telvanix.android.utils.CustomViewPager;
import com.telvanix.android.utils.TelvanixDialog;
import com.telvanix.android.utils.TelvanixWebService;
import com.telvanix.android.utils.Logger;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class ViewerActivity extends LockedFragmentActivity implements ViewPager.OnPageChangeListener {

	// GUI
	
	private TextView headerText;
	private TextView clockText;
	private TextView clockTextInvi;
	private CustomViewPager pager;
	private View destructedPage, overlay;
	
	// Utilities
	
	private String shareGuid, fileName, trackGuid;
	private int pgCount, circularPgCount, time, destructTime, initialPosition;
	private Timer timer, blinkingTimer, destructedTimer;
	private final int ALERT_TIME = 60;   	// In seconds
	private final int FLASHING_TIME = 10;	// In seconds
	private boolean viewingFromURL, blinking, startedView, startedTrack, exitting;		
	private ImageSliderAdapter adapter;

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
		initPager();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Mixpanel Track Start File View
		TrackingConfig.mMixpanelAPI.track("Read File", null);
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    // Leave when no time remains, for example after destruction while paused.
	    if (time <= 0)
	    	onBackPressed();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// A stop is sent only if the start call returned a guid.
		if (trackGuid != null) {
			TrackStopViewTask t = new TrackStopViewTask();
			t.execute(shareGuid, trackGuid);
		}
	}	
	
	private void initVar() {
		Intent intent = getIntent();
		shareGuid = intent.getStringExtra("GUID");
		pgCount = intent.getIntExtra("PAGE COUNT", 0);	
		fileName = intent.getStringExtra("FILE NAME");
		viewingFromURL = intent.getBooleanExtra("FROM URL", false);
		time = intent.getIntExtra("TIME LEFT", ALERT_TIME);
		// Circular pager: items 0 and pgCount+1 mirror the last and first real pages. With pgCount
		// 5 there are 7 items, real pages are 1..5, item 0 mirrors 5 and item 6 mirrors 1.
		circularPgCount = pgCount+2;
		initialPosition = intent.getIntExtra("position", 1);
		destructTime = intent.getIntExtra("TIME FULL", 0);
	}

	private void initLayout() {
		
		// GUI
		
		setContentView(R.layout.activity_viewer);
		headerText = (TextView) findViewById(R.id.viewer_title);
		clockText = (TextView) findViewById(R.id.viewer_timer);
		clockTextInvi = (TextView) findViewById(R.id.viewer_timer_invi);
		pager = (CustomViewPager) findViewById(R.id.pager);
		destructedPage = findViewById(R.id.viewer_destructed_page);
		overlay = findViewById(R.id.viewer_gray_overlay);	
		
		// Set Layout
		
		if ((time != -1) && (time == destructTime) && !startedView) {
			overlay.setVisibility(View.VISIBLE);
			pager.setEnabled(false);
		}
		else {
			overlay.setVisibility(View.GONE);
			pager.setEnabled(true);
		}
		if (time == -1)
			clockText.setVisibility(View.GONE);
		else
			setTimerText(time);
		clockText.setTextColor(Color.WHITE);
	}
	
	private void initPager() {
		if (adapter == null)
			adapter = new ImageSliderAdapter(this, shareGuid, pager.getWidth(), pager.getHeight(), circularPgCount);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(this);
		pager.setOffscreenPageLimit(1);
		pager.setCurrentItem(initialPosition);
	}
	
	public void setViewResult(int result) {
		Intent intent = new Intent();
		intent.putExtra("GUID", shareGuid);
		// TIME_LEFT is returned only after the countdown has begun.
		if (startedView)
			intent.putExtra("TIME_LEFT", time);
		setResult(result, intent);
	}
		
	@Override
	public void onBackPressed() {		
		cancelTimer();
		setViewResult(RESULT_CANCELED);		
		if (adapter != null)
			adapter.cancelTask();
		backWithAnimation();
	}
	
	private void onDocDestructed() {
		cancelTimer();
		setViewResult(RESULT_OK);
		adapter.cancelTask();
		destructedPage.setVisibility(View.VISIBLE);
		destructedPage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!exitting)
					backWithAnimation();
			}
		});
		// Leave automatically 3 s after destruction. The exitting flag keeps a tap and the timer
		// from both navigating back.
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						if (!exitting)
							backWithAnimation();
					}
				});					
			}
		};
		destructedTimer = new Timer();
		destructedTimer.schedule(task, 3000);
	}
	
	private void backWithAnimation() {
		// exitting is set even when the app is in the background, where no navigation happens.
		exitting = true;
		if (AppConfig.IS_ON_FOREGROUND) {
			if (!viewingFromURL) {
				super.onBackPressed();
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			}
			else
				goToEmail();
		}
	}
	
	// Tracking Time On View
	
	public boolean isStarted() {
		return startedView;
	}
	
	public void startTrack() {
		// Start tracking only once per activity.
		if (!startedTrack) {
			startedTrack = true;
			TrackStartViewTask t = new TrackStartViewTask();
			t.execute(shareGuid);
		}
	}
	
	private class TrackStartViewTask extends AsyncTask<String, Void, String> {
		
		@Override
		protected String doInBackground(String... params) {
			try {
				return TelvanixWebService.trackStartView(params[0]);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);			
			// A null result is a failed request and is only logged. An "Error" reply closes the
			// viewer when its dialog is cancelled.
			if (result == null)
				Logger.logDebug(AppConfig.noNetworkMsg);
			else if (result.startsWith("Error")) {
				TelvanixDialog.showMsgDialog(ViewerActivity.this, AppConfig.noNetworkMsg, 
						new DialogInterface.OnCancelListener() {							
							@Override
							public void onCancel(DialogInterface dialog) {
								onBackPressed();
							}
				
						});
			}
			else {
				Logger.logDebug("Started tracking " + result);
				trackGuid = result;
				// The countdown starts only if time remains, so -1 (no limit) never starts it.
				if (time > 0)
					startView();
			}
		}
	}
	
	private class TrackStopViewTask extends AsyncTask<String, Void, String> {
		
		@Override
		protected String doInBackground(String... params) {
			try {
				if (params[1] != null)
					return TelvanixWebService.trackStopView(params[0], params[1]);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);			
			if (result == null)
				Logger.logDebug(AppConfig.noNetworkMsg);
			else {
				if (result.startsWith("Error"))
					Logger.logDebug(result);
				Logger.logDebug("Stopped tracking " + trackGuid);
			}
		}
	}
	
	private void startView() {
		startedView = true;
		pager.setEnabled(true);
		overlay.setVisibility(View.GONE);
		setTimerText(time);
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				tick();
			}
		};
		timer = new Timer();
		timer.scheduleAtFixedRate(task, 0, 1000);
	}
	
	protected void tick() {
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// tick runs on the UI thread, so time is only read and decremented there. Reaching
				// 0 destructs instead of going negative.
				if (time == 0) { // The doc is self-destructed
					onDocDestructed();
				}
				else
					setTimerText(--time);
			}
		});
	}
	
	private void setTimerText(int seconds) {
		int tm = seconds;
		// 90061 s splits into 1 day, 1 h, 1 min, 1 s, and only the largest non-zero unit is shown.
		int days = tm / 86400;
		tm -= (days * 86400);
		int hrs = tm / 3600;
		tm -= (hrs * 3600);
		int mins = tm / 60;
		tm -= (mins * 60);
		int secs = tm;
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
			s += "0" + mins; 
			s += ":";
			if (secs >= 10)
				s += secs; 
			else
				s += ("0" + secs); 
		}
		clockText.setText(s);
		clockTextInvi.setText(s);
		if (seconds <= ALERT_TIME)
			clockText.setBackgroundResource(R.drawable.remaining_time_background_red);
		// The blinking flag makes sure only one blink timer starts. It toggles the colour every
		// 500 ms from the 10 s mark on.
		if ((seconds <= FLASHING_TIME) && (!blinking)) {
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					toggleTimerText();
				}
			};
			blinkingTimer = new Timer();
			blinkingTimer.schedule(task, 500, 500);
			blinking = true;
		}
	}
	
	private void toggleTimerText() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (clockText.getTextColors().getDefaultColor() == Color.WHITE)
					clockText.setTextColor(Color.RED);
				else
					clockText.setTextColor(Color.WHITE);
			}
		});		
	}

	public void cancelTimer() {
		if (startedView && timer != null)
			timer.cancel();
		if (blinkingTimer != null)
			blinkingTimer.cancel();
		if (destructedTimer != null) {
			destructedTimer.cancel();
			destructedTimer.purge();
		}
	}

	private void goToEmail() {
		Intent intent = new Intent(this, HomePage.class);		
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("DONE_VIEWING", true);
		startActivity(intent);
	}

	// Interface of OnPageChangeListener

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		Logger.logDebug("Now is page " + position);
		// Tracking, and through it the countdown, starts only once an item other than 1 is
		// selected.
		if (position != 1)
			startTrack();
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
		// mirrors so the loop looks seamless. With pgCount 5, item 0 becomes 4 and item 6 becomes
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
