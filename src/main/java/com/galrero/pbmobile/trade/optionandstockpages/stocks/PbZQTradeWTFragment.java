package com.galrero.pbmobile.trade.optionandstockpages.stocks;

import com.galrero.pbmobile.trade.PbTradeTableFragment;

/**
 * 证券交易-当日委托
 */
public class PbZQTradeWTFragment extends PbTradeTableFragment {

    public PbZQTradeWTFragment() {
        super(TABLE_WT, 902103);
    }

    /**
     * 信用交易（PbZqRZRQ*）用自己的页面号
     */
    protected PbZQTradeWTFragment(int tableType, int pageId) {
        super(tableType, pageId);
    }
}
