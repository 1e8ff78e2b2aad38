/*
 * Stock trade page that lists positions. It is a PbTradeTableFragment fixed to the positions table
 * and the stock positions page id.
 */
package com.galrero.pbmobile.trade.optionandstockpages.stocks;

import com.galrero.pbmobile.trade.PbTradeTableFragment;
import com.galrero.uimanager.uidefine.PbUIPageDef;

/**
 * 证券交易-持仓
 */
public class PbZQTradeChiCangFragment extends PbTradeTableFragment {

    public PbZQTradeChiCangFragment() {
        super(TABLE_CC, PbUIPageDef.PBPAGE_ID_TRADE_STOCK_CC);
    }

    /**
     * 信用交易（PbZqRZRQ*）用自己的页面号
     */
    protected PbZQTradeChiCangFragment(int tableType, int pageId) {
        // Subclasses choose both values; the public constructor fixes them.
        super(tableType, pageId);
    }
}
