/*
 * Carries HTTP results from the worker thread to the main thread. The client calls sendResponse or
 * sendFailureAndFinish, which post messages to a main-looper Handler, and handleMessage passes
 * them to the overridable onSuccess, onFailure and onFinish. Every outcome posts exactly one
 * success or failure message, followed by one finish message.
 */
package com.galrero.commutils.httputils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * HTTP 应答处理：结果经主线程 Handler 交给 onSuccess / onFailure，最后 onFinish。
 * 应答的 Content-Type 须是 allowedContentTypes 之一（按 ';' 前的类型比较，不分大小写；通配类型 ANY_TYPE 接受任何类型）
 */
public class PbBinaryHttpResponseHandler {
	protected static final int SUCCESS_MESSAGE = 0;
	protected static final int FAILURE_MESSAGE = 1;
	protected static final int FINISH_MESSAGE = 3;
	public static final String ANY_TYPE = "*/*";

	private final String[] mAllowedContentTypes;
	/**
	 * Bound to the main looper, so the callbacks run on the UI thread in the order they were
	 * posted.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			PbBinaryHttpResponseHandler.this.handleMessage(msg);
		}
	};

	public PbBinaryHttpResponseHandler(String[] allowedContentTypes) {
		mAllowedContentTypes = allowedContentTypes;
	}

	public void onSuccess(int statusCode, byte[] binaryData) {
	}

	public void onFailure(Throwable error, String content) {
	}

	public void onFinish() {
	}

	protected void handleMessage(Message msg) {
		Object[] response;
		switch (msg.what) {
		case SUCCESS_MESSAGE:
			response = (Object[]) msg.obj;
			onSuccess((Integer) response[0], (byte[]) response[1]);
			break;
		case FAILURE_MESSAGE:
			response = (Object[]) msg.obj;
			onFailure((Throwable) response[0], (String) response[1]);
			break;
		case FINISH_MESSAGE:
			onFinish();
			break;
		default:
			break;
		}
	}

	boolean isAllowedContentType(String contentType) {
		// Example: "application/json; charset=utf-8" becomes "application/json" and matches an
		// allowed "APPLICATION/JSON". A missing Content-Type becomes "" and so matches only
		// ANY_TYPE or an empty entry.
		String type = contentType == null ? "" : contentType.split(";")[0].trim();
		for (String allowed : mAllowedContentTypes) {
			String allowedType = allowed.split(";")[0].trim();
			if (ANY_TYPE.equals(allowedType) || allowedType.equalsIgnoreCase(type)) {
				return true;
			}
		}
		return false;
	}

	/** 由工作线程调用：按状态码和 Content-Type 发出成功或失败消息，再发结束消息 */
	void sendResponse(int statusCode, String contentType, byte[] body) {
		// Status 300 and above counts as failure; the body is decoded with the platform default
		// charset and passed as the failure content.
		if (statusCode >= 300) {
			sendFailure(new Exception("HTTP " + statusCode), body == null ? null : new String(body));
		} else if (!isAllowedContentType(contentType)) {
			sendFailure(new Exception("Content-Type not allowed: " + contentType), body == null ? null : new String(body));
		} else {
			handler.sendMessage(handler.obtainMessage(SUCCESS_MESSAGE, new Object[] { statusCode, body }));
		}
		// Finish is posted after the result, so onFinish always follows onSuccess or onFailure.
		handler.sendMessage(handler.obtainMessage(FINISH_MESSAGE));
	}

	void sendFailureAndFinish(Throwable error, String content) {
		sendFailure(error, content);
		handler.sendMessage(handler.obtainMessage(FINISH_MESSAGE));
	}

	private void sendFailure(Throwable error, String content) {
		handler.sendMessage(handler.obtainMessage(FAILURE_MESSAGE, new Object[] { error, content }));
	}
}
