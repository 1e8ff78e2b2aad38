/*
 * Routes data and screens for the UI. Data commands are sorted into three blocking queues, and a
 * single loop thread that is handed the main-looper Handler drains them. dispatchMessage2Page then
 * re-addresses each message to the receiving page's Handler, the top page's, or the default
 * listener's. Pages register a class and a listener by id, and execUICommand opens registered
 * classes by id. No queued command is processed before startLoop, and after stopLoop a later start
 * builds a new thread.
 */
package com.galrero.uimanager.uicontroll;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.trade.reconnect.PbTradeReconnectManager;
import com.galrero.uimanager.data.PbJYDataManager;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 页面注册表和数据循环：三个队列（主：返回/超时/状态，分片：分片返回，推送），
 * 一个 PbDataLoopThread 处理它们，处理结果的消息在主线程分发给页面的 Handler
 */
public class PbUIController {
	private static final String TAG = "PbUIController";

	/**
	 * One listener per page id; unregUIListener removes it here while pages keeps the class.
	 */
	private final ConcurrentHashMap<Integer, PbUIListener> listeners = new ConcurrentHashMap<>();
	private final ConcurrentHashMap<Integer, Class<?>> pages = new ConcurrentHashMap<>();
	private final PbUIListener defaultListener = new PbUIListener();
	/**
	 * -1 until registerTop is called; volatile so a write from any thread is seen by the
	 * main-thread dispatch.
	 */
	private volatile int topPageId = -1;

	private final PbDataLoopQueue mainQueue = new PbDataLoopQueue();
	private final PbDataLoopQueue subQueue = new PbDataLoopQueue();
	private final PbDataLoopQueue pushQueue = new PbDataLoopQueue();
	/**
	 * Only touched inside the synchronized start and stop; non-null while a loop thread exists.
	 */
	private PbDataLoopThread loopThread;
	private final Handler handler;

	public PbUIController() {
		// Bound to the main looper, so the dispatch and the reconnect manager call run on the UI
		// thread whatever thread sent the message.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				dispatchMessage2Page(msg);
			}
		};
	}

	private void dispatchMessage2Page(Message msg) {
		Bundle data = msg.getData();
		// 交易模块状态先交给交易重连管理，再照常分发
		if (msg.what == 1004 && data != null && data.getInt("moduleId") == PbJYDataManager.MODULE_ID) {
			PbTradeReconnectManager.getInstance().onTradeModuleStatus(data.getInt("reservId"), data.getInt("status"));
		}
		// With no page handler the default listener's handler is used. Only when that one is
		// unregistered too is the message logged and dropped.
		Handler target = getTargetHandler(data);
		if (target == null) {
			PbLog.d(TAG, "no handler for message " + msg.what);
			return;
		}
		// A new message is built because the incoming one is recycled after handleMessage returns
		// and cannot be resent. The Bundle is copied over so receivers still see recver, moduleId
		// and the other keys.
		Message out = target.obtainMessage(msg.what, msg.arg1, msg.arg2, msg.obj);
		out.setData(data);
		target.sendMessage(out);
	}

	/**
	 * 消息的接收者：recver 页面（注册了 Handler 时），否则顶层页面，再否则默认监听者
	 */
	public Handler getTargetHandler(Bundle data) {
		Handler target = null;
		// A recver page without a registered handler falls through to the top page: with recver 5
		// unregistered and top page 2 registered, page 2 gets the message.
		if (data != null && data.containsKey("recver")) {
			target = getPageHandler(data.getInt("recver"));
		}
		if (target == null) {
			target = getPageHandler(topPageId);
		}
		return target != null ? target : defaultListener.getHandler();
	}

	private Handler getPageHandler(int pageId) {
		PbUIListener listener = listeners.get(pageId);
		return listener == null ? null : listener.getHandler();
	}

	public void regUIListener(int pageId, Class<?> page, PbUIListener listener) {
		// Either part can be registered alone; a null argument keeps the earlier value for that
		// id.
		if (page != null) {
			pages.put(pageId, page);
		}
		if (listener != null) {
			listeners.put(pageId, listener);
		}
	}

	/**
	 * 只去掉页面的监听者；页面类仍留着，execUICommand 还能打开它
	 */
	public void unregUIListener(int pageId) {
		listeners.remove(pageId);
	}

	public PbUIListener getUIListener(int pageId) {
		return listeners.get(pageId);
	}

	public PbUIListener getDefaultListener() {
		return defaultListener;
	}

	public void registerTop(int pageId) {
		topPageId = pageId;
	}

	public int getTopPageId() {
		return topPageId;
	}

	/**
	 * 分片返回进分片队列，其余（返回、超时、状态）进主队列
	 */
	public void addDataCommand(PbDataCommand command) {
		// Only type 1 goes to the sub queue; every other type, including the -1 from stopLoop,
		// goes to the main queue. Pushes use addDataPushCommand instead.
		if (command.mCommandType == 1) {
			subQueue.addCommand(command);
		} else {
			mainQueue.addCommand(command);
		}
	}

	public void addDataPushCommand(PbDataCommand command) {
		pushQueue.addCommand(command);
	}

	public void execUICommand(PbUICommand command) {
		if (command == null) {
			return;
		}
		Class<?> page = pages.get(command.mPageId);
		Context from = command.mFrom;
		// For an unregistered page or a missing context it logs and opens nothing, and the caller
		// is not finished.
		if (page == null || from == null) {
			PbLog.e(TAG, "page not registered: " + command.mPageId);
			return;
		}
		// A supplied intent is changed in place: its target class becomes the registered page.
		Intent intent = command.mIntent != null ? command.mIntent : new Intent();
		intent.setClass(from, page);
		// Android requires FLAG_ACTIVITY_NEW_TASK when a non-Activity context starts an activity.
		if (!(from instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		from.startActivity(intent);
		// The caller is finished only after startActivity; a non-Activity context is never
		// finished.
		if (command.mFinishCaller && from instanceof Activity) {
			((Activity) from).finish();
		}
	}

	public synchronized void startLoop() {
		// A second start while running does nothing, so only one loop thread drains the queues.
		if (loopThread != null) {
			return;
		}
		loopThread = new PbDataLoopThread(mainQueue, subQueue, pushQueue, handler);
		loopThread.start();
	}

	/**
	 * 每个队列放一条空命令，让等待中的线程醒来后退出
	 */
	public synchronized void stopLoop() {
		if (loopThread == null) {
			return;
		}
		// Runs under the same lock as startLoop, so a start cannot see the old thread half
		// cleared.
		loopThread.stop();
		loopThread = null;
		mainQueue.addCommand(new PbDataCommand(-1));
		subQueue.addCommand(new PbDataCommand(-1));
		pushQueue.addCommand(new PbDataCommand(-1));
	}
}
