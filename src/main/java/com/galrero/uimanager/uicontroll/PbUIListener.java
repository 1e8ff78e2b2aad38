/*
 * Holds at most one page Handler, which PbUIController reads on each dispatch. A null handler
 * makes routing skip this page, and volatile lets the main thread see a register or unregister at
 * once.
 */
package com.galrero.uimanager.uicontroll;

import android.os.Handler;

/**
 * 一个页面的消息接收者：页面在 onResume 注册自己的 Handler，onPause 注销
 */
public class PbUIListener {
	private volatile Handler mHandler;

	public void regHandler(Handler handler) {
		mHandler = handler;
	}

	public void unRegHandler() {
		mHandler = null;
	}

	public Handler getHandler() {
		return mHandler;
	}
}
