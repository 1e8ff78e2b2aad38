/*
 * Stock trade page that lists today's orders. It is a PbTradeTableFragment fixed to the orders
 * table and the stock orders page id.
 */
package com.galrero.pbmobile.trade.optionandstockpages.stocks;

import com.galrero.pbmobile.trade.PbTradeTableFragment;
import com.galrero.uimanager.uidefine.PbUIPageDef;

/**
 * 证券交易-当日委托
 */
public class PbZQTradeWTFragment extends PbTradeTableFragment {

    public PbZQTradeWTFragment() {
        super(TABLE_WT, PbUIPageDef.PBPAGE_ID_TRADE_STOCK_WT);
    }

    /**
     * 信用交易（PbZqRZRQ*）用自己的页面号
     */
    protected PbZQTradeWTFragment(int tableType, int pageId) {
        // Subclasses choose both values; the public constructor fixes them.
        super(tableType, pageId);
    }
}
