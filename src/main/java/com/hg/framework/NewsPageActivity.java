/*
 * Loads the url from its launch intent into a WebView and notifies the engine, with an empty key,
 * when the activity finishes.
 */
package com.hg.framework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the news page in a WebView; closing it reaches the engine's callback.
 */
public class NewsPageActivity extends Activity {

	private int callbackObject;
	private int callbackMethod;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		callbackObject = intent.getIntExtra("com.hg.news.extra.callbackObject", 0);
		callbackMethod = intent.getIntExtra("com.hg.news.extra.callbackMethod", 0);
		String url = intent.getStringExtra("com.hg.news.extra.url");

		WebView webView = new WebView(this);
		// Setting a plain WebViewClient makes links load inside this view instead of being handed
		// to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
		setContentView(webView);
	}

	@Override
	public void finish() {
		super.finish();
		// Fired on every call to finish. If the launch intent lacked the id extras, both ids are
		// 0.
		NativeMessageHandler.fireNativeCallback(callbackObject, callbackMethod, "");
	}
}
