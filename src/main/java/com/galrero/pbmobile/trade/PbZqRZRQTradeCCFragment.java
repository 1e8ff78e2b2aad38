/*
 * Credit-trade holdings page that reuses PbZQTradeChiCangFragment, passing TABLE_CC and the credit
 * holdings page id to its constructor.
 */
package com.galrero.pbmobile.trade;

import com.galrero.pbmobile.trade.optionandstockpages.stocks.PbZQTradeChiCangFragment;
import com.galrero.uimanager.uidefine.PbUIPageDef;

/**
 * 信用交易-持仓
 */
public class PbZqRZRQTradeCCFragment extends PbZQTradeChiCangFragment {

    public PbZqRZRQTradeCCFragment() {
        super(TABLE_CC, PbUIPageDef.PBPAGE_ID_TRADE_STOCK_RZRQ_CC);
    }
}
