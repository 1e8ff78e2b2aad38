/*
 * Credit-trade order-list page that reuses PbZQTradeWTFragment, passing TABLE_WT and the credit
 * order page id to its constructor.
 */
package com.galrero.pbmobile.trade;

import com.galrero.pbmobile.trade.optionandstockpages.stocks.PbZQTradeWTFragment;
import com.galrero.uimanager.uidefine.PbUIPageDef;

/**
 * 信用交易-当日委托
 */
public class PbZqRZRQTradeWTFragment extends PbZQTradeWTFragment {

    public PbZqRZRQTradeWTFragment() {
        super(TABLE_WT, PbUIPageDef.PBPAGE_ID_TRADE_STOCK_RZRQ_WT);
    }
}
