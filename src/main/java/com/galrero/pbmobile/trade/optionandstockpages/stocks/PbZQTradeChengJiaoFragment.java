/*
 * Stock trade page that lists today's trades. It is a PbTradeTableFragment fixed to the trades
 * table and the stock trades page id.
 */
package com.galrero.pbmobile.trade.optionandstockpages.stocks;

import com.galrero.pbmobile.trade.PbTradeTableFragment;
import com.galrero.uimanager.uidefine.PbUIPageDef;

/**
 * 证券交易-当日成交
 */
public class PbZQTradeChengJiaoFragment extends PbTradeTableFragment {

    public PbZQTradeChengJiaoFragment() {
        super(TABLE_CJ, PbUIPageDef.PBPAGE_ID_TRADE_STOCK_CJ);
    }

    /**
     * 信用交易（PbZqRZRQ*）用自己的页面号
     */
    protected PbZQTradeChengJiaoFragment(int tableType, int pageId) {
        // Subclasses choose both values; the public constructor fixes them.
        super(tableType, pageId);
    }
}
