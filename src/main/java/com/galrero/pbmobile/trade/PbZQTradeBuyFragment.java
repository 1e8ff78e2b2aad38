package com.galrero.pbmobile.trade;

/**
 * 证券交易-买入（资金）
 */
public class PbZQTradeBuyFragment extends PbTradeTableFragment {

    public PbZQTradeBuyFragment() {
        super(TABLE_MONEY, 802101);
    }

    /**
     * 信用交易（PbZqRZRQ*）用自己的页面号
     */
    protected PbZQTradeBuyFragment(int tableType, int pageId) {
        super(tableType, pageId);
    }
}
