/*
 * Stand-in for the H5 browser engine's web view: a plain WebView with JavaScript on, to which
 * addJsBridge adds an engine as a JavaScript interface.
 */
package com.galrero.h5browser.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;

public class PbWebView extends WebView {

	@SuppressLint("SetJavaScriptEnabled")
	public PbWebView(Context context) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
		getSettings().setDomStorageEnabled(true);
	}

	/** Makes the engine's @JavascriptInterface methods callable from the page as window.name. */
	@SuppressLint("JavascriptInterface")
	public void addJsBridge(Object engine, String name) {
		addJavascriptInterface(engine, name);
	}
}
