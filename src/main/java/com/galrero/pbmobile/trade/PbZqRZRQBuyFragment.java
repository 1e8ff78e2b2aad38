/*
 * Credit-trade buy page: the stock buy page reused with the money table and the credit buy page
 * id.
 */
package com.galrero.pbmobile.trade;

import com.galrero.uimanager.uidefine.PbUIPageDef;

/**
 * 信用交易-买入（资金）
 */
public class PbZqRZRQBuyFragment extends PbZQTradeBuyFragment {

    public PbZqRZRQBuyFragment() {
        super(TABLE_MONEY, PbUIPageDef.PBPAGE_ID_TRADE_STOCK_RZRQ_BUY);
    }
}
