package com.galrero.pbmobile.trade;

import com.galrero.pbmobile.trade.optionandstockpages.stocks.PbZQTradeChengJiaoFragment;

/**
 * 信用交易-当日成交
 */
public class PbZqRZRQTradeCJFragment extends PbZQTradeChengJiaoFragment {

    public PbZqRZRQTradeCJFragment() {
        super(TABLE_CJ, 902512);
    }
}
