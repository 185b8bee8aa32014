/*
 * Shows a web view whose title and address come from the starting intent. The loading view is
 * hidden at once because the page itself is the content.
 */
package com.elvifen.engineer.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elvifen.engineer.R;

/**
 * Shows the page "web_url" under the title "web_title" (IntentUtil.gotoWebBrowserActivity).
 */
public class WebBrowserActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(this).inflate(R.layout.web_browser_layout, null);
		setActivityContent(view);
		showHideLoadingView(0);
		mBackView.setVisibility(View.VISIBLE);
		// A missing title extra gives null, which setText shows as an empty title.
		mTxtTitle.setText(getIntent().getStringExtra("web_title"));

		WebView webView = (WebView) view.findViewById(R.id.webview);
		// Links open in this screen, not in another browser.
		webView.setWebViewClient(new WebViewClient());
		// Loading starts after the client is set, so the first navigation already uses it.
		webView.loadUrl(getIntent().getStringExtra("web_url"));
	}
}
