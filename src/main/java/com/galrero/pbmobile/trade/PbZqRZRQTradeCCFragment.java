package com.galrero.pbmobile.trade;

import com.galrero.pbmobile.trade.optionandstockpages.stocks.PbZQTradeChiCangFragment;

/**
 * 信用交易-持仓
 */
public class PbZqRZRQTradeCCFragment extends PbZQTradeChiCangFragment {

    public PbZqRZRQTradeCCFragment() {
        super(TABLE_CC, 902510);
    }
}
