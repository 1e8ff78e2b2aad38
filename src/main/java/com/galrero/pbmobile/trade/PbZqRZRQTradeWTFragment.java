package com.galrero.pbmobile.trade;

import com.galrero.pbmobile.trade.optionandstockpages.stocks.PbZQTradeWTFragment;

/**
 * 信用交易-当日委托
 */
public class PbZqRZRQTradeWTFragment extends PbZQTradeWTFragment {

    public PbZqRZRQTradeWTFragment() {
        super(TABLE_WT, 902509);
    }
}
