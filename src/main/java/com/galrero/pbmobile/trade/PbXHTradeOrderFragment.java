package com.galrero.pbmobile.trade;

/**
 * 现货交易-交易（资金）
 */
public class PbXHTradeOrderFragment extends PbTradeTableFragment {

    public PbXHTradeOrderFragment() {
        super(TABLE_MONEY, 802701);
    }
}
