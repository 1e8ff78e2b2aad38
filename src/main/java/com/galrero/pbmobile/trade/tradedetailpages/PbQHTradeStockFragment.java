package com.galrero.pbmobile.trade.tradedetailpages;

import com.galrero.pbmobile.trade.PbTradeTableFragment;

/**
 * 期货交易-持仓
 */
public class PbQHTradeStockFragment extends PbTradeTableFragment {

    public PbQHTradeStockFragment() {
        super(TABLE_CC, 902305);
    }
}
