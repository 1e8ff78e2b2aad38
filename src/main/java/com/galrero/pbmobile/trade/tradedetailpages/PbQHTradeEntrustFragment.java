package com.galrero.pbmobile.trade.tradedetailpages;

import com.galrero.pbmobile.trade.PbTradeTableFragment;

/**
 * 期货交易-当日委托
 */
public class PbQHTradeEntrustFragment extends PbTradeTableFragment {

    public PbQHTradeEntrustFragment() {
        super(TABLE_WT, 902302);
    }
}
