/*
 * A plain holder of one page-open request that PbUIController.execUICommand reads. A null intent
 * is replaced there, and the caller is finished only when it is an Activity.
 */
package com.galrero.uimanager.uicontroll;

import android.content.Context;
import android.content.Intent;

/**
 * 页面跳转命令：打开 pageId 注册的页面，finishCaller 为 true 时关闭发起页
 */
public class PbUICommand {
	public int mPageId;
	public Context mFrom;
	public Intent mIntent;
	public boolean mFinishCaller;

	public PbUICommand(int pageId, Context from, Intent intent, boolean finishCaller) {
		mPageId = pageId;
		mFrom = from;
		mIntent = intent;
		mFinishCaller = finishCaller;
	}
}
