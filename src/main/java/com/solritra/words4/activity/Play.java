/*
 * Hosts a full-screen WebView with JavaScript enabled and loads UrlPath.PLAY into it.
 */
package com.solritra.words4.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solritra.words4.activity.view.BaseActivity;
import com.solritra.words4.util.UrlPath;

/**
 * 课外娱乐：网站上的单词游戏
 */
public class Play extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// a browser.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(UrlPath.PLAY);
	}
}
