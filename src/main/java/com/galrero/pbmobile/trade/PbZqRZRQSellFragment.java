/*
 * Credit-trade sell page: the stock sell page reused with the money table and the credit sell page
 * id.
 */
package com.galrero.pbmobile.trade;

import com.galrero.uimanager.uidefine.PbUIPageDef;

/**
 * 信用交易-卖出（资金）
 */
public class PbZqRZRQSellFragment extends PbZQTradeSellFragment {

    public PbZqRZRQSellFragment() {
        super(TABLE_MONEY, PbUIPageDef.PBPAGE_ID_TRADE_STOCK_RZRQ_SELL);
    }
}
