package com.galrero.pbmobile.trade;

/**
 * 黄金交易-交易（资金）
 */
public class PbGJSTradeOrderFragment extends PbTradeTableFragment {

    public PbGJSTradeOrderFragment() {
        super(TABLE_MONEY, 802601);
    }
}
