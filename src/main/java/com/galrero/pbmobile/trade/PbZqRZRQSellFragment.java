package com.galrero.pbmobile.trade;

/**
 * 信用交易-卖出（资金）
 */
public class PbZqRZRQSellFragment extends PbZQTradeSellFragment {

    public PbZqRZRQSellFragment() {
        super(TABLE_MONEY, 802502);
    }
}
