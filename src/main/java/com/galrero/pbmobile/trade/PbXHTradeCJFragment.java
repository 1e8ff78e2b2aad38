package com.galrero.pbmobile.trade;

/**
 * 现货交易-当日成交
 */
public class PbXHTradeCJFragment extends PbTradeTableFragment {

    public PbXHTradeCJFragment() {
        super(TABLE_CJ, 902703);
    }
}
