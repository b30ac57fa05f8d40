/*
 * A dialog that shows LinkedIn's OAuth2 authorization page in an embedded web view. onCreate first
 * classifies the screen, then builds a vertical container with an optional title bar above the web
 * view. It sizes the container to the display minus density-scaled margins, and wires a back-key
 * listener and a progress-cancel listener that both close the dialog. The web view and its client
 * each receive this dialog. parseUrlParams merges a redirect URL's query and fragment parameters
 * into one map. getCode returns the code field, which other classes in the package can set.
 */
package com.telvanix.android.customcomponents;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class LinkedInAuthDialog extends Dialog {

	private LinearLayout container;
    AuthWebView webView;
    ProgressDialog progressDialog;
    TextView titleView;
    /**
     * Screen class set by configureForScreen: 3, 4, 7 or 10. It stays 0 when no branch assigns it.
     */
    int sizeLevel;
    String code;
    /**
     * Density bucket copied from the display. It stays 0 for densities the switch does not list.
     */
    int densityDpi;
    
    /**
     * Margins are in dp. onCreate scales them to pixels and subtracts them from the display width
     * and height.
     */
    public static float horizontalMargin = 40;
    public static float verticalMargin = 60;
    /**
     * Both arrays copy the margin values when the class loads, so later changes to
     * horizontalMargin or verticalMargin do not reach them; to change the dialog size, write to
     * the arrays instead.
     */
    public static final float [] landscapeMargins = new float [] { horizontalMargin, verticalMargin };
    public static final float [] portraitMargins = new float [] { horizontalMargin, verticalMargin };
    /**
     * When true, the title bar is still built but is not added to the container.
     */
    public static boolean hideTitle = false;
    
	static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    static final FrameLayout.LayoutParams WRAP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
	
	public LinkedInAuthDialog(Context context) {
		super(context);
	}
	
  	/**
  	 * Estimates the screen diagonal in inches from pixel size and physical dpi, then maps density
  	 * and size to sizeLevel. For example, 2560x1600 at 320 dpi gives sqrt(8² + 5²) ≈ 9.4, which
  	 * rounds to 9. At extra-high density with a width of at least 1280, that gives sizeLevel 10.
  	 */
  	private void configureForScreen(Context context) {
	    DisplayMetrics metrics = new DisplayMetrics();
	    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	    windowManager.getDefaultDisplay().getMetrics(metrics);

	    double x = Math.pow(metrics.widthPixels/metrics.xdpi,2);
	    double y = Math.pow(metrics.heightPixels/metrics.ydpi,2);
	    int resolutionX = windowManager.getDefaultDisplay().getWidth();
	    int resolutionY = windowManager.getDefaultDisplay().getHeight();
	    // The diagonal is rounded to the nearest inch, so a 7.4-inch screen counts as 7 and takes
	    // the "<= 7" branches.
	    int screenInches = (int) Math.round(Math.sqrt(x+y));
	    int dpi = metrics.densityDpi;

	    Log.d("Resolution X", String.valueOf(resolutionX));
	    Log.d("Resolution Y", String.valueOf(resolutionY));
	    Log.d("screeninch", String.valueOf(screenInches));
	    Log.d("dapi", String.valueOf(dpi));


	    try {
	      switch (metrics.densityDpi) {
	        case DisplayMetrics.DENSITY_LOW:
	          densityDpi = DisplayMetrics.DENSITY_LOW;
	          if (screenInches <= 7){
	            sizeLevel = 4;
	          } else {
	            sizeLevel = 10;
	          }
	          break;
	        // A medium-density screen of 7 inches or less is classified by exact width: 320 maps
	        // to 3, 480 to 4, and any other width to 7.
	        case DisplayMetrics.DENSITY_MEDIUM:
	          densityDpi = DisplayMetrics.DENSITY_MEDIUM;
	          if (screenInches <= 7){
	            if (resolutionX == 320){
	              sizeLevel = 3;
	            } else if (resolutionX == 480) {
	              sizeLevel = 4;
	            } else {
	              sizeLevel = 7;
	            }
	          } else {
	            sizeLevel = 10;
	          }
	          break;
	        // TV and high density set only densityDpi and leave sizeLevel unchanged.
	        case DisplayMetrics.DENSITY_TV:
	          densityDpi = DisplayMetrics.DENSITY_TV;
	          break;
	        case DisplayMetrics.DENSITY_HIGH:
	          densityDpi = DisplayMetrics.DENSITY_HIGH;
	          break;
	        case DisplayMetrics.DENSITY_XHIGH:
	          densityDpi = DisplayMetrics.DENSITY_XHIGH;
	          // Extra-high density sets sizeLevel only for screens of 7 inches or more that are at
	          // least 720 pixels wide. A smaller or narrower screen keeps its previous sizeLevel.
	          if (screenInches >= 7){
	            if (resolutionX >= 720 && resolutionX < 1280){
	              sizeLevel = 7;
	            } else if (resolutionX >= 1280){
	              sizeLevel = 10;
	            }
	          }
	          break;
	      }
	    } catch (Exception e) {
	      e.printStackTrace();
	    }
	  }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		configureForScreen(this.getContext());
        progressDialog = new ProgressDialog(getContext());
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setMessage("Loading...");
        // A cancel on the progress dialog closes the whole sign-in dialog through CancelListener,
        // which is attached at the end of onCreate.
        progressDialog.setCancelable(true);
		container = new LinearLayout(getContext());
		container.setOrientation(LinearLayout.VERTICAL);
		// addTitleBar needs container to exist. It must run before setupWebView so the title sits
		// above the web view. It also requests the no-title feature, which Android accepts only
		// before content is added, and addContentView comes later.
		addTitleBar();
		setupWebView();

        Display display = getWindow().getWindowManager().getDefaultDisplay();
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Orientation picks the margin pair. By default both pairs hold the same values.
        float [] dimensions = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? landscapeMargins : portraitMargins;

		// Each side is the display size minus its margin times density, rounded. For example, a
		// 1080-pixel width at density 3 with a 40 dp margin gives 1080 - (int)(120.5) = 960.
		addContentView(container, new LinearLayout.LayoutParams(display.getWidth() - ((int) (dimensions[0]*scale + 0.5f)), display.getHeight() - ((int) (dimensions[1]*scale + 0.5f))));
		progressDialog.setOnCancelListener(new CancelListener(this));
		// Back presses go to KeyListener, which stops loading and closes the dialog.
		setOnKeyListener(new KeyListener(this));
	}
	
    private void addTitleBar() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // titleView is always created, so it is non-null after onCreate even when hideTitle keeps
        // it out of the layout.
        titleView = new TextView(getContext());
        
        titleView.setText("LinkedIn");
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setTextColor(Color.WHITE);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setBackgroundColor(0xFF6D84B4);
        titleView.setPadding(6, 4, 4, 4);
        titleView.setCompoundDrawablePadding(6);


        if (!hideTitle) {
            this.container.addView(titleView);
        }
    }
	
	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebView() {
		// Both AuthWebView and AuthWebViewClient get a reference to this dialog.
		webView = new AuthWebView(this, this.getContext());
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setWebViewClient(new AuthWebViewClient(this));
		webView.getSettings().setJavaScriptEnabled(true);
		// This requests an OAuth2 authorization code (response_type=code) for the r_basicprofile
		// and r_emailaddress scopes. Under OAuth2, the provider redirects to redirect_uri with the
		// code and the same state value in the query.
		webView.loadUrl("https://www.linkedin.com/uas/oauth2/authorization?response_type=code&client_id=YOUR_CLIENT_ID&redirect_uri=https%3A%2F%2Fwww.sampleapp.example&scope=r_basicprofile,r_emailaddress&state=sampleapp");
		// FILL makes the web view take the whole width and the remaining height of the container.
		webView.setLayoutParams(FILL);
		container.addView(webView);
	}
	
	/**
	 * Merges the query and fragment parameters, and fragment values overwrite query values of the
	 * same name. For example, query code=A&state=s with fragment code=B gives code=B and state=s.
	 * A malformed URL returns an empty map instead of throwing.
	 */
	Map<String, String> parseUrlParams(String url) {
        try {
            URL parsedUrl = new URL(url);
            Map<String, String> params = parseQuery(parsedUrl.getQuery());
            params.putAll(parseQuery(parsedUrl.getRef()));
            return params;
        } catch (MalformedURLException ex) {
            return new HashMap<String, String>();
        }
    }
	
	/**
	 * Splits on & and then on =, URL-decoding each name and value; a null query gives an empty
	 * map. Pairs with no value, such as "flag" or "flag=", are dropped. For "a=b=c" only "b" is
	 * kept as the value. A name that repeats keeps its last value.
	 */
	private Map<String, String> parseQuery(String query) {
        Map<String, String> params = new HashMap<String, String>();
        if (query != null) {
            String[] parts = query.split("&");
            for (String part : parts) {
                String[] nameval = part.split("=");
                if (nameval.length > 1) {
                    params.put(URLDecoder.decode(nameval[0]), nameval.length > 1 ? URLDecoder.decode(nameval[1]) : null);
                }
            }
        }
        return params;
    }
	
	public String getCode() {
		return this.code;
	}
}
