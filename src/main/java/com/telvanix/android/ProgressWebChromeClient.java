package com.telvanix.android;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Web chrome client wrapper for the WebView fragment.
 * Hides the progress bar when the page is finished loading
 * and makes the web view visible.
 *
 */
class ProgressWebChromeClient extends WebChromeClient {
	
	final WebViewFragment fragment;
	final WebView webView;
	final View progressBar;
	
	ProgressWebChromeClient(WebViewFragment fragment, WebView webView, View progressBar) {
		this.fragment = fragment;
		this.webView = webView;
		this.progressBar = progressBar;
	}
	
	/**
	 * Acts only when progress reaches exactly 100. Until then the web view and progress bar keep
	 * their layout visibility.
	 */
	@Override
	public void onProgressChanged(WebView view, int progress) {
		if (progress == 100) {
			webView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		}
	}
	
}
