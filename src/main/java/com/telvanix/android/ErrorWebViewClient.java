package com.telvanix.android;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.telvanix.android.utils.TelvanixUtils;

/**
 * Web view client wrapper for the WebView fragment.
 * Displays an error message to the user when the page
 * can't be loaded, and does nothing else.
 *
 */
class ErrorWebViewClient extends WebViewClient {
	
	final WebViewFragment fragment;
	
	ErrorWebViewClient(WebViewFragment fragment) {
		this.fragment = fragment;
	}
	
	/**
	 * Shows a short toast of the error text, ": " and the WebView's description. Otherwise the
	 * WebView's default error handling is left as it is.
	 */
	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		TelvanixUtils.showToastDefault(fragment.getActivity(), TelvanixUtils.getResources().getString(R.string.text_error) + ": " + description, Toast.LENGTH_SHORT);
	}
}
