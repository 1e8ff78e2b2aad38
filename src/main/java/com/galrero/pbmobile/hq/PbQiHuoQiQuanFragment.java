package com.galrero.pbmobile.hq;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.uidefine.PbUIPageDef;

/**
 * 期货期权T型报价 (页面 801310)
 */
public class PbQiHuoQiQuanFragment extends PbOptionTQuoteBaseFragment {

    public PbQiHuoQiQuanFragment() {
        mPagerId = PbUIPageDef.PBPAGE_ID_HQ_QHQQ_TX;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBaseHandler = new PbQiHuoQiQuanFragment$1(this);
    }

    @Override
    protected PbHQDataManager.PbOptionSet getOptionSet() {
        return PbHQDataManager.getInstance().getHQData_QHQQ();
    }

    @Override
    protected String getZDGroup() {
        return "QH";
    }

    @Override
    protected boolean isInquirySupported() {
        return true;
    }

    @Override
    protected AdapterView.OnItemClickListener createFirstListListener() {
        return new PbQiHuoQiQuanFragment$$Lambda$2(this);
    }

    @Override
    protected AdapterView.OnItemClickListener createSecondListListener() {
        return new PbQiHuoQiQuanFragment$$Lambda$4(this);
    }

    /**
     * 行情推送刷新 (给定的 PbQiHuoQiQuanFragment$1 调用)
     */
    static void access$3800(PbQiHuoQiQuanFragment fragment, int functionNO) {
        fragment.onQuotePush(functionNO);
    }

    void onFirstListItemClick(AdapterView parent, View view, int position, long id) {
        openTradeDetail(getCallRecord(position));
    }

    void onSecondListItemClick(AdapterView parent, View view, int position, long id) {
        openTradeDetail(getPutRecord(position));
    }
}
