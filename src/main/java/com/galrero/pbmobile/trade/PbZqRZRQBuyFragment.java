package com.galrero.pbmobile.trade;

/**
 * 信用交易-买入（资金）
 */
public class PbZqRZRQBuyFragment extends PbZQTradeBuyFragment {

    public PbZqRZRQBuyFragment() {
        super(TABLE_MONEY, 802501);
    }
}
