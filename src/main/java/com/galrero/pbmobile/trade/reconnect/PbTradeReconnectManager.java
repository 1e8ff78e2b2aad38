/*
 * Tracks the trade connection and drives automatic reconnection. onTradeModuleStatus forwards
 * status changes for the current cid to the top activity when it is a PbBaseActivity. It resets
 * the retry count after a successful login, and after a disconnect of a known user it schedules
 * one reconnect RECONNECT_WAIT_MILLIS later. reconnectWaiting and reconnectTimes are shared by all
 * cids, so at most one reconnect waits at a time. wtPrehandleTradeConnected is a separate check of
 * the current user's connection.
 */
package com.galrero.pbmobile.trade.reconnect;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbUser;

/**
 * 交易通道状态与重连：交易模块（90002）的状态变化转给当前页面的
 * onJYConnecting / onJYConnected / onJYDisConnected / onJyReconnectWait
 */
public class PbTradeReconnectManager {

    /** 交易模块状态：连接中 */
    public static final int STATUS_CONNECTING = 2;
    /** 交易模块状态：已连接（登录完成） */
    public static final int STATUS_CONNECTED = 20;
    /** 交易模块状态：连接断开 */
    public static final int STATUS_DISCONNECTED = 1;

    /** 断线后等待多久重连 */
    public static final long RECONNECT_WAIT_MILLIS = 3000;
    /** 连续重连失败几次后不再自动重连 */
    public static final int MAX_RECONNECT_TIMES = 3;

    private static PbTradeReconnectManager instance;

    /**
     * Timers go to the main looper, so the delayed reconnect runs on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * reconnectWaiting blocks a second schedule while one is pending. reconnectTimes counts
     * attempts scheduled since the last successful login.
     */
    private boolean reconnectWaiting = false;
    private int reconnectTimes = 0;

    private PbTradeReconnectManager() {
    }

    public static synchronized PbTradeReconnectManager getInstance() {
        if (instance == null) {
            instance = new PbTradeReconnectManager();
        }
        return instance;
    }

    /**
     * 交易通道是否可用（有当前用户且其交易连接已登录）；不可用且 showTip 时提示
     */
    public boolean wtPrehandleTradeConnected(boolean showTip) {
        PbUser user = PbJYDataManager.getInstance().getCurrentUser();
        // Both must hold; a null current user reads as disconnected without the connection state
        // being queried.
        boolean connected = user != null
                && PbJYDataManager.getInstance().isTradeConnected(PbJYDataManager.getInstance().getCurrentCid());
        if (!connected && showTip) {
            Activity activity = PbActivityStack.getInstance().currentActivity();
            // With no activity on the stack there is no toast, but the result is returned either
            // way.
            if (activity != null) {
                Toast.makeText(activity, "交易通道断开，请稍后再试!", Toast.LENGTH_SHORT).show();
            }
        }
        return connected;
    }

    /**
     * 用保存的登录信息重连该 cid 的交易连接
     */
    public void jyReconnectWithPPFInfo(int cid) {
        // Clearing the flag first lets the next disconnect schedule a new attempt.
        reconnectWaiting = false;
        PbJYDataManager.getInstance().reconnect(cid);
    }

    /**
     * 交易模块状态变化（消息 1004，moduleId 90002，cid 为 reservId）：当前用户的状态通知当前页面；
     * 仍在登录中的用户断线时等待片刻后重连，连续失败 MAX_RECONNECT_TIMES 次后不再重连
     */
    public void onTradeModuleStatus(int cid, int status) {
        // Only the current cid's status reaches the page; other cids still go through the
        // reconnect logic below.
        if (cid == PbJYDataManager.getInstance().getCurrentCid()) {
            dispatchStatus(status);
        }
        // A successful login resets the count, so each connection gets MAX_RECONNECT_TIMES fresh
        // attempts.
        if (status == STATUS_CONNECTED) {
            reconnectWaiting = false;
            reconnectTimes = 0;
            return;
        }
        // Nothing is scheduled for a status other than disconnect, for an unknown user, while an
        // attempt is pending, or once the limit is reached. With a limit of 3, the fourth
        // disconnect in a row without a successful login is ignored.
        if (status != STATUS_DISCONNECTED || PbJYDataManager.getInstance().getUser(cid) == null
                || reconnectWaiting || reconnectTimes >= MAX_RECONNECT_TIMES) {
            return;
        }
        reconnectWaiting = true;
        reconnectTimes++;
        if (cid == PbJYDataManager.getInstance().getCurrentCid()) {
            Activity activity = PbActivityStack.getInstance().currentActivity();
            if (activity instanceof PbBaseActivity) {
                ((PbBaseActivity) activity).onJyReconnectWait();
            }
        }
        mainHandler.postDelayed(() -> {
            // Checked again when the timer fires. A successful login in between has cleared the
            // flag, and a user removed during the wait gets no reconnect.
            if (reconnectWaiting && PbJYDataManager.getInstance().getUser(cid) != null) {
                jyReconnectWithPPFInfo(cid);
            } else {
                reconnectWaiting = false;
            }
        }, RECONNECT_WAIT_MILLIS);
    }

    /**
     * Pages that aren't a PbBaseActivity get no callbacks, and status values other than the three
     * constants are dropped.
     */
    private void dispatchStatus(int status) {
        Activity activity = PbActivityStack.getInstance().currentActivity();
        if (!(activity instanceof PbBaseActivity)) {
            return;
        }
        PbBaseActivity page = (PbBaseActivity) activity;
        switch (status) {
            case STATUS_CONNECTING:
                page.onJYConnecting();
                break;
            case STATUS_CONNECTED:
                page.onJYConnected();
                break;
            case STATUS_DISCONNECTED:
                page.onJYDisConnected(true);
                break;
            default:
                break;
        }
    }
}
