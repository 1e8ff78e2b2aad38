package com.galrero.pbmobile.trade;

/**
 * 黄金交易-当日成交
 */
public class PbGJSTradeCJFragment extends PbTradeTableFragment {

    public PbGJSTradeCJFragment() {
        super(TABLE_CJ, 902603);
    }
}
