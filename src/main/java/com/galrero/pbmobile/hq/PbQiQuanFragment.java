package com.galrero.pbmobile.hq;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.uidefine.PbUIPageDef;

/**
 * 股票期权T型报价 (页面 801200)
 */
public class PbQiQuanFragment extends PbOptionTQuoteBaseFragment {

    public PbQiQuanFragment() {
        mPagerId = PbUIPageDef.PBPAGE_ID_HQ_OPTION;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBaseHandler = new PbQiQuanFragment$1(this);
    }

    @Override
    protected PbHQDataManager.PbOptionSet getOptionSet() {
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
        return new PbQiQuanFragment$$Lambda$5(this);
    }

    @Override
    protected AdapterView.OnItemClickListener createSecondListListener() {
        return new PbQiQuanFragment$$Lambda$7(this);
    }

    /**
     * 行情推送刷新 (给定的 PbQiQuanFragment$1 调用)
     */
    static void access$3800(PbQiQuanFragment fragment, int functionNO, Bundle bundle) {
        fragment.onQuotePush(functionNO);
    }

    void onFirstListItemClick(AdapterView parent, View view, int position, long id) {
        openTradeDetail(getCallRecord(position));
    }

    void onSecondListItemClick(AdapterView parent, View view, int position, long id) {
        openTradeDetail(getPutRecord(position));
    }
}
