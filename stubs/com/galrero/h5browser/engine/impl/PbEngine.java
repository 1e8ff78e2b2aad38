/*
 * Stand-in for the H5 browser engine: resolves the app's H5 pages (under the app's files folder, H5/)
 * and is the JavaScript bridge of the sign-in page, whose result goes to the page handler as message 5000.
 */
package com.galrero.h5browser.engine.impl;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import java.io.File;

public class PbEngine {
	public static final int MSG_H5_LOGIN = 5000;
	public static final String KEY_VISITOR_LOGIN = "PbKey_H5_Home_Visitor_Login";
	public static final String KEY_AUTH_DATA = "PbKey_H5_Home_Auth_Data";

	private int engineId;
	private int param;
	private Handler handler;
	private Context context;

	public PbEngine(int engineId, int param, Handler handler, Context context) {
		this.engineId = engineId;
		this.param = param;
		this.handler = handler;
		this.context = context;
	}

	/** The app's H5 folder: the H5 pages live under files/H5. */
	public static File getH5Root(Context context) {
		return new File(context.getFilesDir(), "H5");
	}

	/** Gives the file URL of an H5 page given relative to the H5 folder; a query part is kept. */
	public String parseUrl(String relative) {
		int q = relative.indexOf('?');
		String path = q < 0 ? relative : relative.substring(0, q);
		return Uri.fromFile(new File(getH5Root(context), path)) + (q < 0 ? "" : relative.substring(q));
	}

	/**
	 * Called by the sign-in page (window.pbE.loginResult(key, value)): key is
	 * "PbKey_H5_Home_Visitor_Login" (value "1" for a visitor) or "PbKey_H5_Home_Auth_Data" (value the
	 * token JSON). Posts message 5000 with the pair to the handler; other keys are ignored.
	 */
	@JavascriptInterface
	public void loginResult(String key, String value) {
		if (handler == null || !(KEY_VISITOR_LOGIN.equals(key) || KEY_AUTH_DATA.equals(key))) {
			return;
		}
		Message msg = handler.obtainMessage(MSG_H5_LOGIN);
		msg.arg1 = engineId;
		msg.arg2 = param;
		Bundle data = new Bundle();
		data.putString(key, value);
		msg.setData(data);
		handler.sendMessage(msg);
	}
}
