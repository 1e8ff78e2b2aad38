/*
 * Stock buy page showing the money table; the protected constructor lets credit-trade subclasses
 * keep this class but pass their own table type and page id.
 */
package com.galrero.pbmobile.trade;

import com.galrero.uimanager.uidefine.PbUIPageDef;

/**
 * 证券交易-买入（资金）
 */
public class PbZQTradeBuyFragment extends PbTradeTableFragment {

    public PbZQTradeBuyFragment() {
        super(TABLE_MONEY, PbUIPageDef.PBPAGE_ID_TRADE_STOCK_BUY);
    }

    /**
     * 信用交易（PbZqRZRQ*）用自己的页面号
     */
    protected PbZQTradeBuyFragment(int tableType, int pageId) {
        super(tableType, pageId);
    }
}
