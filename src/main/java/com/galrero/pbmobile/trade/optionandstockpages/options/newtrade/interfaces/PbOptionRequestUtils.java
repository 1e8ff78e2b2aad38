/*
 * Sends the option trade page's requests for one owner/receiver pair: the delayed re-sync of
 * today's orders, holdings and funds, the stop-loss/take-profit list, order cancellation and a
 * contract's trend line. The sync and the stop-loss/take-profit list go through
 * postTaskAtInterval, so a burst of calls within WT_SYN_DELAY sends a single request. A cancel
 * shows a progress circle, and the caller must close it with dismissCircleProgress once the reply
 * arrives.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.interfaces;

import android.app.Activity;
import android.app.ProgressDialog;

import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.PbOptionTradeUtils;
import com.galrero.pbmobile.trade.yun.PbYunJYManager;
import com.galrero.pbmobile.utils.PbFrequencyControlUtils;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;

import net.minidev.json.JSONObject;

/**
 * 期权交易子页面的请求: 当日委托/持仓/资金的同步, 撤单, 走势, 止损止盈列表
 */
public class PbOptionRequestUtils {
    /**
     * Task ids that key the replacement in PbFrequencyControlUtils. They must differ so that the
     * sync task and the stop-loss/take-profit task don't replace each other.
     */
    private static final int TASK_WT_SYN = 9101;
    private static final int TASK_ZSZY = 9102;
    /**
     * Delay passed to both scheduled tasks, and the window within which repeated calls collapse
     * into one.
     */
    private static final int WT_SYN_DELAY = 300;

    private final Activity mActivity;
    private final int mOwner;
    private final int mReceiver;
    private ProgressDialog mCircleProgress;

    public PbOptionRequestUtils(Activity activity, int owner, int receiver) {
        mActivity = activity;
        mOwner = owner;
        mReceiver = receiver;
    }

    /**
     * 同id的任务在delay内只执行最后一个; onMainThread为false时在工作线程执行
     */
    public static void postTaskAtInterval(int id, Runnable runnable, int delay, boolean onMainThread) {
        PbFrequencyControlUtils.getInstance().addTaskAndReplaceLastOne(
                new PbFrequencyControlUtils.MyTask(id, runnable, delay, onMainThread));
    }

    /**
     * 稍后同步当日委托、持仓和资金(连续调用只请求一次)
     */
    public void wtSynFlashAtDelay() {
        postTaskAtInterval(TASK_WT_SYN, () -> {
            // Checked when the task runs, not when it is scheduled, because the current trade user
            // can change during the delay.
            if (!PbJYDataManager.getInstance().checkCurrentUserValid()) {
                return;
            }
            // Each request passes -1 in the slot where PbAutoCancelTransactionManager passes an
            // explicit cid.
            PbJYDataManager.getInstance().Request_DRWT(-1, mOwner, mReceiver);
            PbJYDataManager.getInstance().Request_HoldStock(-1, mOwner, mReceiver, "", "");
            PbJYDataManager.getInstance().Request_Money(-1, mOwner, mReceiver);
        }, WT_SYN_DELAY, true);
    }

    /**
     * 止损止盈列表, 取回后PbYunJYManager通知顶层页面(消息5001)
     */
    public void requestZSZY() {
        postTaskAtInterval(TASK_ZSZY, () -> PbYunJYManager.getInstance(PbOptionTradeUtils.getTopHandler())
                .requestZSZYList(mOwner, mReceiver), WT_SYN_DELAY, true);
    }

    /**
     * 撤单(6022), 返回请求号; 应答前显示进度圈
     */
    public int requestWtCD(JSONObject order) {
        int requestNO = PbJYDataManager.getInstance().Request_WTCD(-1, mOwner, mReceiver, order);
        // A negative request number means nothing was sent, so no circle is shown that no reply
        // would ever close.
        if (requestNO >= 0) {
            showCircleProgress();
        }
        return requestNO;
    }

    /**
     * 一个合约的分时走势(功能号11), 返回请求号
     */
    public int requestTrendLineAtInterval(int market, String code) {
        return PbHQDataManager.getInstance().requestTrend(mOwner, mReceiver, (short) market, code);
    }

    public void showCircleProgress() {
        // A dialog can't be attached to a missing or finishing activity, so none is shown.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        // The dialog is created once and reused for later cancels; it is cancelable, so the user
        // can close it with back.
        if (mCircleProgress == null) {
            mCircleProgress = new ProgressDialog(mActivity);
            mCircleProgress.setMessage("请稍候...");
            mCircleProgress.setCancelable(true);
        }
        // If the dialog is already showing, a second cancel leaves it as it is.
        if (!mCircleProgress.isShowing()) {
            mCircleProgress.show();
        }
    }

    public void dismissCircleProgress() {
        if (mCircleProgress != null && mCircleProgress.isShowing()) {
            mCircleProgress.dismiss();
        }
    }
}
