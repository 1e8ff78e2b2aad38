/*
 * Stock-option T-quote page built on PbOptionTQuoteBaseFragment. It supplies the QQ option set,
 * the "QQ" group and two list listeners, and leaves inquiry off. A tap on the first list opens
 * trade detail for the call record at that row, and a tap on the second opens the put record.
 * PbQiQuanHandler, installed as mBaseHandler in onCreate, takes order replies, pushes and reset
 * messages. A successful order reply becomes a PbEntrustNum queued with
 * PbAutoCancelTransactionManager under this page's id. The handler and both listeners each keep a
 * strong reference to the fragment.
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
 * 股票期权T型报价 (页面 801200)
 */
public class PbQiQuanFragment extends PbOptionTQuoteBaseFragment {

    /**
     * mPagerId is set at construction rather than in onCreate, so it is already in place when the
     * handler later uses it as the auto-cancel owner and receiver.
     */
    public PbQiQuanFragment() {
        mPagerId = PbUIPageDef.PBPAGE_ID_HQ_OPTION;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned after super.onCreate returns, so this handler is the one in place whatever that
        // call does with mBaseHandler.
        mBaseHandler = new PbQiQuanHandler(this);
    }

    @Override
    protected PbHQDataManager.PbOptionSet getOptionSet() {
        // Option data is taken from the QQ set held by the PbHQDataManager singleton; this
        // fragment keeps no copy of its own.
        return PbHQDataManager.getInstance().getHQData_QQ();
    }

    @Override
    protected String getZDGroup() {
        return "QQ";
    }

    @Override
    protected boolean isInquirySupported() {
        return false;
    }

    @Override
    protected AdapterView.OnItemClickListener createFirstListListener() {
        return new FirstListClickListener(this);
    }

    @Override
    protected AdapterView.OnItemClickListener createSecondListListener() {
        return new SecondListClickListener(this);
    }

    /**
     * Position indexes the call records, so row n in the first list opens trade detail for
     * getCallRecord(n).
     */
    void onFirstListItemClick(AdapterView parent, View view, int position, long id) {
        openTradeDetail(getCallRecord(position));
    }

    /**
     * Same as the first list but for puts: row n opens trade detail for getPutRecord(n).
     */
    void onSecondListItemClick(AdapterView parent, View view, int position, long id) {
        openTradeDetail(getPutRecord(position));
    }

    /**
     * Handles replies the same way as PbQiHuoQiQuanFragment.PbQiHuoQiQuanHandler but has no 6075 branch. Only message 1
     * reaches the scroll-view reset.
     */
    static class PbQiQuanHandler extends PbHandler {
        /**
         * Held strongly, so the fragment stays reachable for as long as queued messages target
         * this handler.
         */
        final PbQiQuanFragment fragment;

        PbQiQuanHandler(PbQiQuanFragment fragment) {
            super();
            this.fragment = fragment;
        }

        @Override
        public void handleMessage(Message msg) {
            // Nothing below runs unless preHandleMessage accepts the message.
            if (this.preHandleMessage(msg)) {
                Bundle bundle = msg.getData();
                // Missing keys read as 0.
                int nFunctionNo = bundle.getInt("functionNO");
                // requestNO identifies which quick-trade request a 1000 reply answers.
                int requestNO = bundle.getInt("requestNO");
                // Read as a long; any negative value is treated as a failed order below.
                long errno = bundle.getLong("errorCode");
                // reservId is only used when a PUSH_WT push is passed to processPopWindow.
                int reservId = bundle.getInt("reservId");
                if (bundle != null) {
                    // Code 1000 handles order replies and 1002 handles pushes; any other code
                    // except 1 is dropped.
                    switch (msg.what) {
                        case 1000:
                            // jData must be a JSONObject; a value of another serializable type
                            // would fail this cast.
                            JSONObject result = (JSONObject) bundle.getSerializable("jData");
                            // Ignores replies whose jData is null or empty, and any function other
                            // than 6021.
                            if (result != null && !result.isEmpty() && nFunctionNo == PbJYDataManager.FUNC_WT) {
                                // removeReq consumes the pending request, so a repeated reply with the
                                // same requestNO is ignored.
                                if (PbQuickTradeManager.getInstance().containsReq(requestNO)) {
                                    PbRequestItem reqItem = PbQuickTradeManager.getInstance().removeReq(requestNO);
                                    if (reqItem != null) {
                                        // The login type is copied from the stored request, so the
                                        // queued entry records the account type that placed the
                                        // order.
                                        String loginType = reqItem.mLoginType;
                                        // A negative error code puts field "2" in a dialog that can
                                        // only be closed with its confirm button.
                                        if (errno < 0) {
                                            String errorString = result.getAsString("2");
                                            // Returning here means a rejected order never reaches
                                            // the auto-cancel queue.
                                            new PbAlertDialog(this.fragment.mActivity).builder().setTitle("委托").setMsg(errorString).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", PbQiQuanHandler::onConfirmEntrust).show();
                                            return;
                                        } else {
                                            JSONArray resultData = (JSONArray) result.get("data");
                                            // Left empty if "data" is absent or empty, or its first
                                            // element is null; the entry is still queued.
                                            String orderNo = "";
                                            if (resultData != null && resultData.size() > 0) {
                                                JSONObject data = (JSONObject) resultData.get(0);
                                                if (data != null) {
                                                    // Field "65" of the first record is taken as the
                                                    // order number; any later records are ignored.
                                                    orderNo = data.getAsString("65");
                                                }
                                            }
                                            // Unlike the other handler, this toast shows fixed text
                                            // rather than the order number.
                                            Toast.makeText(this.fragment.mActivity, "委托已发送", Toast.LENGTH_SHORT).show();
                                            // For example, a reply whose first record has "65" set
                                            // queues an entry with that value as wtbh, time 0 and
                                            // the request's loginType.
                                            PbEntrustNum entrustNum = new PbEntrustNum();
                                            entrustNum.wtbh = orderNo;
                                            entrustNum.time = 0;
                                            entrustNum.loginType = loginType;
                                            // Owner and receiver, both this page's id, are set before
                                            // the entry is queued.
                                            PbAutoCancelTransactionManager.getInstance().setOwnerAndReceiver(this.fragment.mPagerId, this.fragment.mPagerId);
                                            PbAutoCancelTransactionManager.getInstance().emmitToCancelQueue(entrustNum);
                                            return;
                                        }
                                    } else {
                                        return;
                                    }
                                } else {
                                    return;
                                }
                            } else {
                                return;
                            }
                        // Breaks out of the switch instead of returning, which is the only path to
                        // the reset below.
                        case 1:
                            break;
                        case 1002:
                            // 0 is ignored, and 56005 goes to the host activity's processPopWindow.
                            // Other numbers reach onQuotePush, unless display mode is 21.
                            if (nFunctionNo != 0) {
                                if (nFunctionNo != PbJYDataManager.PUSH_WT) {
                                    // In DISPLAY_MODE_NO_DATA the push triggers onDisplayModeError
                                    // instead of a quote refresh.
                                    if (this.fragment.displayMode == DISPLAY_MODE_NO_DATA) {
                                        this.fragment.onDisplayModeError();
                                        return;
                                    } else {
                                        this.fragment.onQuotePush(nFunctionNo);
                                        return;
                                    }
                                }
                                // A missing jData key gives null, which is passed on unchanged;
                                // the host activity must be a PbBaseActivity for the cast to hold.
                                JSONObject jsonObj = (JSONObject) bundle.get("jData");
                                ((PbBaseActivity) this.fragment.mActivity).processPopWindow(jsonObj, reservId);
                                return;
                            }
                            return;
                        default:
                            return;
                    }
                    // All four scroll views are returned to their default positions, first to
                    // fourth.
                    this.fragment.firstScrollView.resetToDefaultPos();
                    this.fragment.secondScrollView.resetToDefaultPos();
                    this.fragment.thirdScrollView.resetToDefaultPos();
                    this.fragment.fourthScrollView.resetToDefaultPos();
                }
            }
        }

        /**
         * Empty callback, so confirming the dialog adds no action of its own.
         */
        static final void onConfirmEntrust(View view) {
        }
    }

    /**
     * Forwards first-list item clicks to the fragment, keeping the monitoring enter and end calls
     * paired around the delegated call.
     */
    @Instrumented
    static final class FirstListClickListener implements AdapterView.OnItemClickListener {
        private final PbQiQuanFragment fragment;

        FirstListClickListener(PbQiQuanFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            MethodInfo.onItemClickEnter(view, position, FirstListClickListener.class);
            this.fragment.onFirstListItemClick(parent, view, position, id);
            MethodInfo.onItemClickEnd();
        }
    }

    /**
     * Forwards second-list item clicks to the fragment, keeping the monitoring enter and end calls
     * paired around the delegated call.
     */
    @Instrumented
    static final class SecondListClickListener implements AdapterView.OnItemClickListener {
        private final PbQiQuanFragment fragment;

        SecondListClickListener(PbQiQuanFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            MethodInfo.onItemClickEnter(view, position, SecondListClickListener.class);
            this.fragment.onSecondListItemClick(parent, view, position, id);
            MethodInfo.onItemClickEnd();
        }
    }
}
