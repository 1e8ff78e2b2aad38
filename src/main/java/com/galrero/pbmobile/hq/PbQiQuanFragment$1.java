package com.galrero.pbmobile.hq;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.stockdetail.PbEntrustNum;
import com.galrero.pbmobile.trade.quick.PbAutoCancelTransactionManager;
import com.galrero.pbmobile.trade.quick.PbQuickTradeManager;
import com.galrero.uimanager.data.PbRequestItem;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Handles replies the same way as PbQiHuoQiQuanFragment$1 but has no 6075 branch. Only message 1
 * reaches the scroll-view reset.
 */
class PbQiQuanFragment$1 extends PbHandler {
    final PbQiQuanFragment fragment;

    PbQiQuanFragment$1(PbQiQuanFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        if (this.preHandleMessage(msg)) {
            Bundle bundle = msg.getData();
            // Missing keys read as 0. errorCode is boxed into a Long here and unboxed for the sign
            // test.
            int nFunctionNo = bundle.getInt("functionNO");
            int requestNO = bundle.getInt("requestNO");
            Long errno = bundle.getLong("errorCode");
            int reservId = bundle.getInt("reservId");
            if (bundle != null) {
                switch (msg.what) {
                    case 1000:
                        JSONObject result = (JSONObject) bundle.getSerializable("jData");
                        // Ignores replies whose jData is null or empty, and any function other
                        // than 6021.
                        if (result != null && !result.isEmpty() && nFunctionNo == 6021) {
                            // removeReq consumes the pending request, so a repeated reply with the
                            // same requestNO is ignored.
                            if (PbQuickTradeManager.getInstance().containsReq(Integer.valueOf(requestNO))) {
                                PbRequestItem reqItem = PbQuickTradeManager.getInstance().removeReq(Integer.valueOf(requestNO));
                                if (reqItem != null) {
                                    String loginType = reqItem.mLoginType;
                                    // A negative error code puts field "2" in a dialog that can
                                    // only be closed with its confirm button.
                                    if (errno < 0) {
                                        String errorString = result.getAsString("2");
                                        new PbAlertDialog(this.fragment.mActivity).builder().setTitle("委托").setMsg(errorString).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", PbQiQuanFragment$1::onConfirmEntrust).show();
                                        return;
                                    } else {
                                        JSONArray resultData = (JSONArray) result.get("data");
                                        // Left empty if "data" is absent or empty, or its first
                                        // element is null; the entry is still queued.
                                        String orderNo = "";
                                        if (resultData != null && resultData.size() > 0) {
                                            JSONObject data = (JSONObject) resultData.get(0);
                                            if (data != null) {
                                                orderNo = data.getAsString("65");
                                            }
                                        }
                                        // Unlike the other handler, this toast shows fixed text
                                        // rather than the order number.
                                        Toast.makeText(this.fragment.mActivity, "委托已发送", Toast.LENGTH_SHORT).show();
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
                    case 1:
                        break;
                    case 1002:
                        // 0 is ignored, and 56005 goes to the host activity's processPopWindow.
                        // Other numbers reach access$3800 together with the bundle, unless display
                        // mode is 21.
                        if (nFunctionNo != 0) {
                            if (nFunctionNo != 56005) {
                                if (this.fragment.displayMode == 21) {
                                    this.fragment.onDisplayModeError();
                                    return;
                                } else {
                                    PbQiQuanFragment.access$3800(this.fragment, nFunctionNo, bundle);
                                    return;
                                }
                            }
                            JSONObject jsonObj = (JSONObject) bundle.get("jData");
                            ((PbBaseActivity) this.fragment.mActivity).processPopWindow(jsonObj, reservId);
                            return;
                        }
                        return;
                    default:
                        return;
                }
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
