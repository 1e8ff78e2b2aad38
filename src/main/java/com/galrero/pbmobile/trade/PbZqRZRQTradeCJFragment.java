/*
 * Credit-trade fills page that reuses PbZQTradeChengJiaoFragment, passing TABLE_CJ and the credit
 * fills page id to its constructor.
 */
package com.galrero.pbmobile.trade;

import com.galrero.pbmobile.trade.optionandstockpages.stocks.PbZQTradeChengJiaoFragment;
import com.galrero.uimanager.uidefine.PbUIPageDef;

/**
 * 信用交易-当日成交
 */
public class PbZqRZRQTradeCJFragment extends PbZQTradeChengJiaoFragment {

    public PbZqRZRQTradeCJFragment() {
        super(TABLE_CJ, PbUIPageDef.PBPAGE_ID_TRADE_STOCK_RZRQ_CJ);
    }
}
