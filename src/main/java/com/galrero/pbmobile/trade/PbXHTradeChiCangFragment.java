package com.galrero.pbmobile.trade;

/**
 * 现货交易-持仓
 */
public class PbXHTradeChiCangFragment extends PbTradeTableFragment {

    public PbXHTradeChiCangFragment() {
        super(TABLE_CC, 902704);
    }
}
