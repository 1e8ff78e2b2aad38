package com.galrero.pbmobile.trade.tradedetailpages;

import com.galrero.pbmobile.trade.PbTradeTableFragment;

/**
 * 期货交易-当日成交
 */
public class PbQHTradeDealingsFragment extends PbTradeTableFragment {

    public PbQHTradeDealingsFragment() {
        super(TABLE_CJ, 902303);
    }
}
