package com.galrero.pbmobile.trade.tradedetailpages;

import com.galrero.pbmobile.trade.PbTradeTableFragment;

/**
 * 外盘交易-下单（资金）
 */
public class PbWPTradeOrderFragment extends PbTradeTableFragment {

    public PbWPTradeOrderFragment() {
        super(TABLE_MONEY, 802801);
    }
}
