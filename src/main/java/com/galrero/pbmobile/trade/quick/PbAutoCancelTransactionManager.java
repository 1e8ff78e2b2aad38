/*
 * Queues orders and, once the configured number of seconds has passed, cancels any that can still
 * be cancelled. emmitToCancelQueue records each order with the current cid and the owner/receiver
 * last set through setOwnerAndReceiver, then posts a timer on the main thread. onTimeUp takes the
 * entry out of the queue and decides whether to send the cancel request. The queue is guarded by
 * the instance lock, so enqueuing and time-up may run on different threads.
 */
package com.galrero.pbmobile.trade.quick;

import android.os.Handler;
import android.os.Looper;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.stockdetail.PbEntrustNum;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.tools.PbDataTools;

import net.minidev.json.JSONObject;

import java.util.ArrayList;

/**
 * 快捷下单后的自动撤单: 委托入队, 到设置的时间(PbGlobalData.getAutoCancelSeconds)仍未成交则撤单(6022)
 */
public class PbAutoCancelTransactionManager {
    private static final String TAG = "PbAutoCancelTransactionManager";

    private static PbAutoCancelTransactionManager instance = null;

    private int mOwner;
    private int mReceiver;
    /**
     * Main-looper handler, so every onTimeUp runs on the main thread whichever thread enqueued the
     * order.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ArrayList<CancelEntry> mQueue = new ArrayList<>();

    /** 一笔排队的委托和下单时的交易用户 */
    private static class CancelEntry {
        /**
         * All fields are captured at enqueue time, so a later account switch or owner change can't
         * send the cancel to another user.
         */
        PbEntrustNum entrustNum;
        int cid;
        int owner;
        int receiver;
    }

    private PbAutoCancelTransactionManager() {
    }

    public static synchronized PbAutoCancelTransactionManager getInstance() {
        if (instance == null) {
            instance = new PbAutoCancelTransactionManager();
        }
        return instance;
    }

    /**
     * Only entries queued after this call use the new values; entries already queued keep what
     * they captured.
     */
    public synchronized void setOwnerAndReceiver(int owner, int receiver) {
        mOwner = owner;
        mReceiver = receiver;
    }

    /**
     * 委托入队, 到时仍未成交则撤单。同一委托编号已在队中的不再入队; 设置的时间不大于 0 时不自动撤单
     */
    public synchronized void emmitToCancelQueue(PbEntrustNum entrustNum) {
        if (entrustNum == null) {
            return;
        }
        int delaySeconds = PbGlobalData.getInstance().getAutoCancelSeconds();
        if (delaySeconds <= 0) {
            return;
        }
        String wtbh = entrustNum.wtbh;
        // The duplicate check applies only to a non-empty order number. Entries without one are
        // always queued and are dropped later, at time-up.
        if (wtbh != null && !wtbh.isEmpty()) {
            for (CancelEntry e : mQueue) {
                if (wtbh.equals(e.entrustNum.wtbh)) {
                    return;
                }
            }
        }
        // A time already set is kept. A zero time is set to now, in milliseconds, on the caller's
        // own object.
        if (entrustNum.time == 0) {
            entrustNum.time = System.currentTimeMillis();
        }
        final CancelEntry entry = new CancelEntry();
        entry.entrustNum = entrustNum;
        entry.cid = PbJYDataManager.getInstance().getCurrentCid();
        entry.owner = mOwner;
        entry.receiver = mReceiver;
        mQueue.add(entry);
        // The delay is computed as a long in milliseconds, so 5 seconds posts the timer 5000 ms
        // later.
        mHandler.postDelayed(() -> onTimeUp(entry), delaySeconds * 1000L);
    }

    /**
     * 到时: 委托仍可撤(未报/已报/部分成交)或还不在当日委托中就撤单; 已成交、已撤、废单不再处理
     */
    private void onTimeUp(CancelEntry entry) {
        synchronized (this) {
            // Removal also serves as a once-only guard: an entry that is no longer queued is
            // ignored.
            if (!mQueue.remove(entry)) {
                return;
            }
        }
        // Everything after removal runs outside the lock, so the request isn't sent while the lock
        // is held.
        String wtbh = entry.entrustNum.wtbh;
        if (wtbh == null || wtbh.isEmpty()) {
            PbLog.d(TAG, "no order number, nothing to cancel");
            return;
        }
        // Skipped when the user for the captured cid is gone, for example after a logout during
        // the wait.
        if (PbJYDataManager.getInstance().getUser(entry.cid) == null) {
            return;
        }
        PbTradeData tradeData = PbJYDataManager.getInstance().getTradeData(entry.cid);
        JSONObject order = tradeData.GetWTByWtbh(wtbh);
        // A null order, one not yet in today's orders, still leads to a cancel. Only a known order
        // whose status can't be cancelled is skipped.
        if (order != null && !PbDataTools.isCDStatusEnabled(order.getAsString("156"))) {
            return;
        }
        int reqNo = PbJYDataManager.getInstance().Request_WTCD(entry.cid, entry.owner, entry.receiver, wtbh);
        PbLog.d(TAG, "auto cancel " + wtbh + " requestNO=" + reqNo);
    }
}
