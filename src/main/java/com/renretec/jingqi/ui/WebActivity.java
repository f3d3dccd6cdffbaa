/*
 * Loads one web page into a WebView under the shared title bar, whose left button goes back.
 * onCreate must call setupViews before setupData, because setupData uses the WebView that
 * setupViews looks up.
 */
package com.renretec.jingqi.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.garderel.guanjia.R;

/**
 * Shows the page of the intent's data URL, titled by the "title" extra.
 */
public class WebActivity extends BaseHeaderActivity {

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		setupViews();
		setupData();
	}

	@Override
	protected void setupViews() {
		super.setupViews();
		// A missing title extra gives null, which TextView shows as an empty title.
		getTitleTextView().setText(getIntent().getStringExtra("title"));
		getTitleLeftButton().setImageResource(R.drawable.btn_title_back_selector);
		getTitleLeftButton().setVisibility(View.VISIBLE);
		getTitleLeftButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		mWebView = (WebView) findViewById(R.id.webview);
	}

	@Override
	protected void setupData() {
		mWebView.loadUrl(getIntent().getDataString());
	}
}
