/*
 * Supplies PbOptionTQuoteBaseFragment with this page's option set, the "QH" group, inquiry support
 * and click listeners for the two record lists, then swaps in its own handler once the base
 * onCreate has run. A click on the first list opens trade detail for the call record at that row,
 * and a click on the second list does the same for the put record. The handler sorts replies by
 * message and function number. Order replies show an error dialog, or a toast whose order number
 * is queued with PbAutoCancelTransactionManager. Inquiry replies show a dialog or a toast. Pushes
 * go to the host activity or to onQuotePush, and message 1 resets the four scroll views.
 */
package com.galrero.pbmobile.hq;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.bonree.agent.android.engine.external.Instrumented;
import com.bonree.agent.android.engine.external.MethodInfo;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.stockdetail.PbEntrustNum;
import com.galrero.pbmobile.trade.quick.PbAutoCancelTransactionManager;
import com.galrero.pbmobile.trade.quick.PbQuickTradeManager;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbRequestItem;
import com.galrero.uimanager.uidefine.PbUIPageDef;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 期货期权T型报价 (页面 801310)
 */
public class PbQiHuoQiQuanFragment extends PbOptionTQuoteBaseFragment {

    public PbQiHuoQiQuanFragment() {
        // The page id is set here, before onCreate, and the handler later uses it as both owner
        // and receiver when it queues an order number for auto-cancel.
        mPagerId = PbUIPageDef.PBPAGE_ID_HQ_QHQQ_TX;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned after super.onCreate, so it takes the place of any handler the base class set
        // during that call. Messages sent before this line do not reach PbQiHuoQiQuanHandler.
        mBaseHandler = new PbQiHuoQiQuanHandler(this);
    }

    @Override
    protected PbHQDataManager.PbOptionSet getOptionSet() {
        // Fetched from the PbHQDataManager singleton on every call rather than kept in a field, so
        // the caller always gets whatever set the manager holds at that moment.
        return PbHQDataManager.getInstance().getHQData_QHQQ();
    }

    @Override
    protected String getZDGroup() {
        return "QH";
    }

    @Override
    protected boolean isInquirySupported() {
        // Always true for this page, which matches the FUNC_XJ reply branch in the handler.
        return true;
    }

    @Override
    protected AdapterView.OnItemClickListener createFirstListListener() {
        // Each call builds a new listener that keeps a reference to this fragment and forwards
        // every click to onFirstListItemClick.
        return new FirstListClickListener(this);
    }

    @Override
    protected AdapterView.OnItemClickListener createSecondListListener() {
        return new SecondListClickListener(this);
    }

    void onFirstListItemClick(AdapterView parent, View view, int position, long id) {
        // The row position is passed on unchanged, so it must index the same row in the call
        // records that the list shows.
        openTradeDetail(getCallRecord(position));
    }

    void onSecondListItemClick(AdapterView parent, View view, int position, long id) {
        // Same as the first list, but the position indexes the put records.
        openTradeDetail(getPutRecord(position));
    }

    /**
     * Handles request replies and errors for PbQiHuoQiQuanFragment. Every branch returns early except
     * message 1, which alone reaches the reset of the four scroll views.
     */
    static class PbQiHuoQiQuanHandler extends PbHandler {
        /**
         * A strong reference to the fragment, whose activity, page id, display mode and scroll
         * views the handler reads directly.
         */
        final PbQiHuoQiQuanFragment fragment;

        PbQiHuoQiQuanHandler(PbQiHuoQiQuanFragment fragment) {
            super();
            this.fragment = fragment;
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that preHandleMessage rejects are dropped without reading the bundle.
            if (this.preHandleMessage(msg)) {
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    // Missing keys read as 0, so a reply without functionNO matches no branch below
                    // and is ignored.
                    long errno = bundle.getLong("errorCode");
                    int nFunctionNo = bundle.getInt("functionNO");
                    int requestNO = bundle.getInt("requestNO");
                    int reservId = bundle.getInt("reservId");
                    switch (msg.what) {
                        // Only function numbers 6075 and 6021 are acted on; other replies under this
                        // message are ignored.
                        case 1000:
                            // Read before the function check, so the order branch and the inquiry
                            // branch both use this object. The inquiry branch uses it only when
                            // the error code is negative.
                            JSONObject jData = (JSONObject) bundle.getSerializable("jData");
                            // FUNC_XJ replies take the two inquiry branches further down. FUNC_WT
                            // replies are handled inside, and every other function number returns
                            // without any effect.
                            if (nFunctionNo != PbJYDataManager.FUNC_XJ) {
                                if (nFunctionNo == PbJYDataManager.FUNC_WT) {
                                    // A reply is handled only once, because removeReq drops the
                                    // pending request. Replies for requests not registered with
                                    // PbQuickTradeManager are ignored.
                                    if (PbQuickTradeManager.getInstance().containsReq(requestNO)) {
                                        // removeReq follows containsReq, so the request is dropped
                                        // from the manager however this reply turns out, on error
                                        // or success.
                                        PbRequestItem reqItem = PbQuickTradeManager.getInstance().removeReq(requestNO);
                                        if (reqItem != null) {
                                            // The login type stored with the original request is
                                            // copied onto the queued entry below.
                                            String loginType = reqItem.mLoginType;
                                            String errorString;
                                            // A negative error code puts field "2" in a dialog that
                                            // can only be closed with its confirm button.
                                            if (errno < 0) {
                                                errorString = jData.getAsString("2");
                                                new PbAlertDialog(this.fragment.mActivity).builder().setTitle("委托").setMsg(errorString).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", PbQiHuoQiQuanHandler::onConfirmEntrust).show();
                                            } else {
                                                // Stays empty when "data" is absent or empty, or its
                                                // first element is null. The entry is still queued
                                                // with that empty order number.
                                                String orderNo = "";
                                                JSONArray arrEntrustResult = (JSONArray) jData.get("data");
                                                if (arrEntrustResult != null && arrEntrustResult.size() > 0) {
                                                    // Only the first element is read. Any further
                                                    // results in the array are ignored.
                                                    JSONObject jEntrustResult = (JSONObject) arrEntrustResult.get(0);
                                                    if (jEntrustResult != null) {
                                                        orderNo = jEntrustResult.getAsString("65");
                                                    }
                                                }
                                                // For order number 12345 the toast reads "委托编号：12345".
                                                String result = String.format("委托编号：%s", orderNo);
                                                Toast.makeText(this.fragment.mActivity, result, Toast.LENGTH_SHORT).show();
                                                PbEntrustNum entrustNum = new PbEntrustNum();
                                                entrustNum.wtbh = orderNo;
                                                // Every queued entry starts with time 0 and carries
                                                // the order number and login type from above.
                                                entrustNum.time = 0;
                                                entrustNum.loginType = loginType;
                                                // Owner and receiver are set to this page's id before
                                                // the entry is queued.
                                                PbAutoCancelTransactionManager.getInstance().setOwnerAndReceiver(this.fragment.mPagerId, this.fragment.mPagerId);
                                                // The owner and receiver are set right before the
                                                // entry is sent, so the manager holds this page's id
                                                // when it takes the entry.
                                                PbAutoCancelTransactionManager.getInstance().emmitToCancelQueue(entrustNum);
                                            }
                                            return;
                                        }
                                        return;
                                    }
                                    return;
                                }
                                return;
                            } else if (errno < 0) {
                                String errorString = jData.getAsString("2");
                                new PbAlertDialog(this.fragment.mActivity).builder().setTitle("询价").setMsg(errorString).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", PbQiHuoQiQuanHandler::onConfirmInquiry).show();
                                return;
                            } else {
                                // A non-negative error code means success, and the toast is the
                                // only feedback. The reply data is not read.
                                Toast.makeText(this.fragment.mActivity, "询价请求已发送", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        // This is the only case that leaves the switch and falls through to the
                        // scroll-view reset.
                        case 1:
                            break;
                        case 1002:
                            // functionNO 0 is ignored. 56005 hands jData and reservId to the host
                            // activity, which must be a PbBaseActivity for the cast to hold.
                            if (nFunctionNo != 0) {
                                // A PUSH_WT push skips the display-mode check and goes straight to
                                // the host activity's popup handling.
                                if (nFunctionNo != PbJYDataManager.PUSH_WT) {
                                    // In display mode 21 the fragment's onDisplayModeError runs
                                    // instead of passing the function number to onQuotePush.
                                    if (this.fragment.displayMode == DISPLAY_MODE_NO_DATA) {
                                        this.fragment.onDisplayModeError();
                                        return;
                                    } else {
                                        this.fragment.onQuotePush(nFunctionNo);
                                        return;
                                    }
                                }
                                // Reads the same "jData" key as the reply branch, here through the
                                // untyped get.
                                JSONObject jsonObj = (JSONObject) bundle.get("jData");
                                ((PbBaseActivity) this.fragment.mActivity).processPopWindow(jsonObj, reservId);
                                return;
                            }
                            return;
                        default:
                            return;
                    }
                    // Reached only after message 1. All four views are reset in a fixed order with
                    // no condition.
                    this.fragment.firstScrollView.resetToDefaultPos();
                    this.fragment.secondScrollView.resetToDefaultPos();
                    this.fragment.thirdScrollView.resetToDefaultPos();
                    this.fragment.fourthScrollView.resetToDefaultPos();
                }
            }
        }

        /**
         * Both confirm callbacks are empty, so confirming a dialog adds no action of its own.
         */
        static final void onConfirmInquiry(View view) {
        }

        /**
         * Passed as a method reference to the order error dialog, so the dialog closes through its
         * own button handling and nothing more happens.
         */
        static final void onConfirmEntrust(View view) {
        }
    }

    /**
     * Routes item clicks on the first list to the fragment; the enter and end monitoring calls must
     * stay paired around the delegated call.
     */
    @Instrumented
    static final class FirstListClickListener implements AdapterView.OnItemClickListener {
        private final PbQiHuoQiQuanFragment fragment;

        FirstListClickListener(PbQiHuoQiQuanFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            // The enter call is given the view, the position and this listener's class before the
            // click is forwarded. The end call comes after the forward returns.
            MethodInfo.onItemClickEnter(view, position, FirstListClickListener.class);
            this.fragment.onFirstListItemClick(parent, view, position, id);
            MethodInfo.onItemClickEnd();
        }
    }

    /**
     * Routes item clicks on the second list to the fragment; the enter and end monitoring calls must
     * stay paired around the delegated call.
     */
    @Instrumented
    static final class SecondListClickListener implements AdapterView.OnItemClickListener {
        private final PbQiHuoQiQuanFragment fragment;

        SecondListClickListener(PbQiHuoQiQuanFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            // Same pairing as the first listener, but it names SecondListClickListener and
            // forwards to the put-list method.
            MethodInfo.onItemClickEnter(view, position, SecondListClickListener.class);
            this.fragment.onSecondListItemClick(parent, view, position, id);
            MethodInfo.onItemClickEnd();
        }
    }
}
