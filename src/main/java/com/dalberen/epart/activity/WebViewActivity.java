/*
 * Generic page viewer: both the title and the URL come from the intent extras, so callers decide
 * what is shown. The action bar is built first with that title, then the web view is configured
 * and the page is loaded.
 */
package com.dalberen.epart.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalberen.epart.R;
import com.dalberen.epart.configuration.Constant;

/**
 * Shows the page named by the GENERIC_WEBVIEW_URL extra, with GENERIC_WEBVIEW_TITLE in the action
 * bar. Links stay inside the web view.
 */
public class WebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionbarCustomization(getIntent().getStringExtra(Constant.GENERIC_WEBVIEW_TITLE));
		setContentView(R.layout.web_view);

		WebView webView = (WebView) findViewById(R.id.genericWebView);
		// Scripts and DOM storage are turned on for pages that need them; pinch zoom is allowed
		// while the on-screen zoom buttons stay hidden.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
		// With a client set, link clicks load in this view instead of being passed to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra(Constant.GENERIC_WEBVIEW_URL));
	}

	private void actionbarCustomization(String titleText) {
		View mCustomView = LayoutInflater.from(this).inflate(R.layout.custom_actionbar, null);

		TextView title = (TextView) mCustomView.findViewById(R.id.title_text);
		title.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeue-Medium.ttf"));
		// A missing title extra leaves the text empty.
		title.setText(titleText);

		ImageView back = (ImageView) mCustomView.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(mCustomView);
	}
}
