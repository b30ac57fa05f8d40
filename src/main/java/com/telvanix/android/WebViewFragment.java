/*
 * Loads the page from the "URL" argument in a WebView with JavaScript enabled.
 * ProgressWebChromeClient shows the web view and removes the progress bar once progress reaches
 * 100, and ErrorWebViewClient reports load errors as toasts.
 */
package com.telvanix.android;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Fragment to contain a WebView that loads the page given in the
 * "URL" argument.
 *
 */
public class WebViewFragment extends Fragment {

	private LayoutInflater inflater;
	private String url;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		
		Bundle args = this.getArguments();
		// The fragment must be created with an arguments bundle; without one, getArguments returns
		// null and this line throws.
		url = args.getString("URL");
		
		View view = this.inflater.inflate(R.layout.layout_webview, null);

		View progressBar = view.findViewById(R.id.progBar);
		WebView webView = (WebView) view.findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
		webView.setWebChromeClient(new ProgressWebChromeClient(this, webView, progressBar));
		webView.setWebViewClient(new ErrorWebViewClient(this));
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

}
