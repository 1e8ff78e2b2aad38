package com.galrero.pbmobile.trade.threev;

import com.galrero.pbmobile.trade.PbTradeTableFragment;

/**
 * 期权3V（资金）
 */
public class PbOption3VFragment extends PbTradeTableFragment {

    public PbOption3VFragment() {
        super(TABLE_MONEY, 902007);
    }
}
